/*
 * Backs the chat RecyclerView in three steps. getItemViewType sorts each entry into load-more,
 * sent or received by comparing its sender id with the stored login id. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills avatar, text and time for message rows
 * only. The stored login is read from SPUtil again on every type lookup and on every sent-row
 * bind, never cached. The list is the caller's own, so the rows follow whatever the screen puts
 * into it, the null placeholder included.
 */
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
 * Chat with one user, oldest first. The logged-in user's messages are right-hand bubbles, the
 * other user's left-hand ones. A null entry (index 0 while older history remains) is the
 * load-more row, a spinner shown while the next page loads.
 */
public class DirectMessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any type other than TYPE_LOAD_MORE and TYPE_SENT falls to the left-hand layout in
     * onCreateViewHolder, so TYPE_RECEIVED needs no case of its own.
     */
    private static final int TYPE_LOAD_MORE = 0;
    private static final int TYPE_RECEIVED = 1;
    private static final int TYPE_SENT = 2;

    private List<UserDirectMessage> messages;
    private Context context;
    /**
     * One shared formatter for every bind; sendAt is taken as epoch milliseconds and shown to the
     * minute in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    class MessageViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarImgv;
        TextView contentTv;
        TextView timeTv;
        /**
         * Read once per holder from the dimension resource and passed as both width and height of
         * the avatar.
         */
        int tileSize;

        MessageViewHolder(View view) {
            super(view);
            avatarImgv = (ImageView) view.findViewById(R.id.dm_detail_avatar_imgv);
            contentTv = (TextView) view.findViewById(R.id.dm_detail_content_tv);
            timeTv = (TextView) view.findViewById(R.id.dm_detail_time_tv);
            tileSize = view.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LoadMoreViewHolder(View view) {
            super(view);
        }
    }

    public DirectMessageDetailAdapter(List<UserDirectMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        UserDirectMessage message = messages.get(position);
        // The null placeholder is checked before any message field is read.
        if (message == null) {
            return TYPE_LOAD_MORE;
        }
        UserInfo loginInfo = SPUtil.getUserLoginInfo(context);
        // Without a stored login, every message counts as received and goes on the left; equals
        // compares the boxed ids by value.
        if (loginInfo != null && loginInfo.getId().equals(message.getSenderId())) {
            return TYPE_SENT;
        }
        return TYPE_RECEIVED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_LOAD_MORE:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.ty_common_load_more_item, parent, false));
            case TYPE_SENT:
                return new MessageViewHolder(inflater.inflate(R.layout.ty_direct_message_right_item, parent, false));
            default:
                return new MessageViewHolder(inflater.inflate(R.layout.ty_direct_message_left_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Load-more rows have nothing to bind; their spinner comes entirely from the layout.
        if (!(holder instanceof MessageViewHolder)) {
            return;
        }
        MessageViewHolder vh = (MessageViewHolder) holder;
        UserDirectMessage message = messages.get(position);

        // Own messages use the stored login's avatar; received ones carry the sender's.
        String name = message.getSenderName();
        String headImg = message.getSenderHeadImg();
        // Uses the holder's own view type instead of comparing ids again, so the avatar source
        // matches the bubble side the holder was created with.
        if (vh.getItemViewType() == TYPE_SENT) {
            UserInfo loginInfo = SPUtil.getUserLoginInfo(context);
            name = loginInfo.getNickname();
            headImg = loginInfo.getHeadimg();
        }
        // For sent rows the sender id equals the login id, because that is what made the row
        // TYPE_SENT, so the same id serves both sides.
        ImageUtil.loadImageByUrlTextUser(context, name, name, vh.tileSize, vh.tileSize, vh.avatarImgv,
                ImageUtil.headForTextImage(context, headImg, message.getSenderId(), "A"));
        vh.contentTv.setText(message.getMessage());
        vh.timeTv.setText(dateFormat.format(new Date(message.getSendAt())));
    }

    @Override
    public int getItemCount() {
        // Counts the null placeholder too, so the spinner row takes a position while it is in the
        // list.
        return messages.size();
    }
}
