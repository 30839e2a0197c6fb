/*
 * Shows YouTube channel entries in a RecyclerView, filling each inflated row with the channel
 * thumbnail and title. Each holder keeps references to the row's views, and binding reads the
 * shared list by adapter position. Tapping the thumbnail starts the channel video list screen,
 * passing that list entry as the "VIDEO" extra. The list and context given to the constructor
 * serve every bind and every click, so changes to the list need RecyclerView's usual notify calls.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.YoutubeChannelInfo;
import com.renvonor.ui.activity.YoutubeChannelVideoListActivity;
import com.renvonor.util.ImageUtil;

import java.util.Collections;
import java.util.List;

public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

    FragmentManager mFragmentManager;
    List<YoutubeChannelInfo> horizontalList = Collections.emptyList();
    Context context;

    /**
     * Looks up the row's views once when the holder is created, so each later bind only sets
     * content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView cTitle, cType;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.thumbnail);
            cTitle = (TextView) view.findViewById(R.id.cTitle);
            cType = (TextView) view.findViewById(R.id.cType);

        }
    }

    public HorizontalAdapter(List<YoutubeChannelInfo> horizontalList, Context context, FragmentManager mFragmentManager) {
        this.horizontalList = horizontalList;
        this.context = context;
        this.mFragmentManager = mFragmentManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the row's layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_single_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        if (getItemCount() == 1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int dpWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        }
        ImageUtil.loadImageByUrl(holder.imageView, horizontalList.get(position).getChannelThumbnailURL(), null);
        holder.cTitle.setText(horizontalList.get(position).getChannelTitle());

        // The click listener uses the position captured at bind time to pick the entry it sends.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, YoutubeChannelVideoListActivity.class);
                // The entity can go into the Intent only because it is Serializable or Parcelable,
                // since those are the putExtra overloads that accept an object.
                intent.putExtra("VIDEO", horizontalList.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // This count sets how many positions RecyclerView asks to bind.
        return horizontalList.size();
    }
}
