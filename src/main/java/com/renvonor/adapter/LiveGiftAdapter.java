/*
 * Shows live-stream gifts, one row each, with the sender's avatar and name, the gift image and
 * name, and the gift count. Rows come from one layout, and ButterKnife binds their views and tile
 * size in the holder's constructor. Each bind reads the gift at that position and replays an
 * animation on the count and its "x" label. The context drives image loading and animation
 * loading. The gift list is read in place, so the caller owns it and must notify the adapter of
 * changes.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;

import java.util.List;

import net.priralix.socket.message.Gift;

public class LiveGiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Gift> gifts;
    Animation animZoomin ;

    public LiveGiftAdapter(Context context, List<Gift> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_gift, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder vh = (ViewHolder) holder;

        // The avatar is loaded into a square of tileSize pixels per side, with an image source
        // built by ImageUtil.headForTextImage from the sender image and the sending user.
        ImageUtil.loadImageByUrlTextUser(context, gifts.get(position).getSender(), gifts.get(position).getSender(),
                vh.tileSize, vh.tileSize, vh.senderImage,
                ImageUtil.headForTextImage(context, gifts.get(position).getSenderImg(), gifts.get(position).getFromUser(), "A"));
        vh.senderName.setText(gifts.get(position).getSender());

        ImageUtil.loadImageByUrl(vh.giftImage,ImageUtil.gift(context, gifts.get(position).getImgUrl(), "B"));
        vh.giftName.setText(gifts.get(position).getName());

        // Appending "" makes a String, so setText treats it as text; an int alone would be read as
        // a string resource id.
        vh.giftNum.setText(gifts.get(position).getNum() + "");

        // A new Animation is loaded on every bind. The same instance is started on both views so
        // the count and its label move together.
        animZoomin = AnimationUtils.loadAnimation(context, R.anim.zoom_out);

        vh.giftNum.startAnimation(animZoomin);
        vh.textViewX.startAnimation(animZoomin);



    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.live_gift_sender_image)
        CircleImageView senderImage;
        @BindView(R.id.live_gift_sender_name)
        TextView senderName;
        @BindView(R.id.live_gift_name)
        TextView giftName;
        @BindView(R.id.live_gift_image)
        ImageView giftImage;
        @BindView(R.id.live_gift_num)
        TextView giftNum;

        @BindView(R.id.live_gift_x)
        TextView textViewX;

        /**
         * Filled in pixels during binding and used as the avatar's width and height.
         */
        @BindDimen(R.dimen.letter_tile_size)
        int tileSize;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding has to happen here, before onBindViewHolder reads any of these fields.
            ButterKnife.bind(this, itemView);
        }
    }
}
