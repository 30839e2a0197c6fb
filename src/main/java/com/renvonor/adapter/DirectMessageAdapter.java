package com.renvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Conversation list: one row per thread with the other user's avatar and name, the latest
 * message, its time and the unread count. Taps are handled by the screen through
 * RecyclerItemClickListener.
 */
public class DirectMessageAdapter extends RecyclerView.Adapter<DirectMessageAdapter.MyViewHolder> {

    private List<UserDirectMessage> messages;
    private Context context;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImgv;
        TextView nameTv;
        TextView contentTv;
        TextView timeTv;
        TextView unreadTv;
        int tileSize;

        public MyViewHolder(View view) {
            super(view);
            avatarImgv = (ImageView) view.findViewById(R.id.direct_message_avatar_imgv);
            nameTv = (TextView) view.findViewById(R.id.direct_message_name_tv);
            contentTv = (TextView) view.findViewById(R.id.direct_message_content_tv);
            timeTv = (TextView) view.findViewById(R.id.direct_message_time_tv);
            unreadTv = (TextView) view.findViewById(R.id.direct_message_unread_tv);
            tileSize = view.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        }
    }

    public DirectMessageAdapter(List<UserDirectMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ty_direct_message_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserDirectMessage message = messages.get(position);

        // The thread's peer is whichever side is not the logged-in user, as the screens decide it
        // when a row is tapped. Only the sender's head image comes with a thread, so a peer who
        // is the receiver gets the letter tile.
        UserInfo loginInfo = SPUtil.getUserLoginInfo(context);
        Integer peerId;
        String peerName;
        String peerHeadImg;
        if (loginInfo != null && loginInfo.getId().equals(message.getSenderId())) {
            peerId = message.getReceiverId();
            peerName = message.getReceiverName();
            peerHeadImg = null;
        } else {
            peerId = message.getSenderId();
            peerName = message.getSenderName();
            peerHeadImg = message.getSenderHeadImg();
        }

        ImageUtil.loadImageByUrlTextUser(context, peerName, peerName, holder.tileSize, holder.tileSize,
                holder.avatarImgv, ImageUtil.headForTextImage(context, peerHeadImg, peerId, "A"));
        holder.nameTv.setText(peerName);
        holder.contentTv.setText(message.getMessage());
        holder.timeTv.setText(dateFormat.format(new Date(message.getSendAt())));

        // Set both ways because a recycled row may have shown another thread's count.
        Integer unRead = message.getUnRead();
        if (unRead != null && unRead > 0) {
            holder.unreadTv.setText(String.valueOf(unRead));
            holder.unreadTv.setVisibility(View.VISIBLE);
        } else {
            holder.unreadTv.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
