/*
 * Lists the comments on a moment in a ListView, one row per CommentInfo showing avatar, nickname
 * and reply text. EmotionView renders emoticons in the reply text. getView inflates a row only
 * when no recycled row is given and caches its three views in a ViewHolder under tag key 1.
 * Recycled rows reuse that holder instead of looking the views up again.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class MomentCommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<CommentInfo> commentInfos;

    public MomentCommentAdapter(Context ctx, List<CommentInfo> commentInfos) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.commentInfos = commentInfos;
    }

    @Override
    public int getCount() {
        return commentInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means the ListView has no row to recycle.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ty_user_moment_comment_item, null);
            holder.avatarImgv = (CircleImageView) convertView.findViewById(R.id.moment_comment_avatorimgv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.moment_comment_username);
            holder.contentTv = (TextView) convertView.findViewById(R.id.moment_comment_content);
            // Key 1 must match the key used when reading the holder back from recycled rows.
            TagHelper.setTag(convertView, 1, holder);

        } else {
            holder = (ViewHolder) TagHelper.getTag(convertView, 1);
        }

        CommentInfo info = commentInfos.get(position);

        // The avatar URL comes from the comment's headimg and the reply's user id. Both this line
        // and the detail below need getReply() to be non-null for every comment.
        ImageUtil.loadImageByUrl(holder.avatarImgv, ImageUtil.head(context, info.getHeadimg(), info.getReply().getUserid(), "A"));
        holder.nameTv.setText(info.getNickname());
        EmotionView.setEditText(context, holder.contentTv, info.getReply().getDetail());

        return convertView;
    }

    static class ViewHolder {
        CircleImageView avatarImgv;
        TextView nameTv;
        TextView contentTv;
    }


}
