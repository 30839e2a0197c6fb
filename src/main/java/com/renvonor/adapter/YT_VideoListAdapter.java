/*
 * Fills a list view with YouTube video rows, each showing a title, a second text line and a
 * thumbnail loaded from the item's URL. Row views are recycled through a holder kept in each
 * view's tag, so the view lookups run only when a row is first inflated.
 */
package com.renvonor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.util.ImageUtil;

import java.util.List;

public class YT_VideoListAdapter extends BaseAdapter{

	Activity context;
	List<YouTubeVideoInfo> packageList;

	public YT_VideoListAdapter(Activity context, List<YouTubeVideoInfo> packageList) {
		super();
		this.context = context;
		this.packageList = packageList;	
	}

	@Override
	public int getCount() {
		return packageList.size();
	}

	@Override
	public Object getItem(int position) {
		return  packageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 LayoutInflater inflater = context.getLayoutInflater();
		 ViewHolder holder = null;
		 
		 // A null convertView means there is no recycled row, so one is inflated and its child
		 // views are cached in a new holder.
		 if(convertView == null) {
		 
		     convertView = inflater.inflate(R.layout.youtube_single_video_item, null);
		     
		     holder = new ViewHolder();
		   
		    holder. VideoTitle = (TextView) convertView.findViewById(R.id.video_title);
		    holder.channelTitle = (TextView) convertView.findViewById(R.id.channel_title);
		    holder.videoThumbnail = (ImageView)convertView.findViewById(R.id.video_thumbnail);
		    holder.videoViews = (TextView) convertView.findViewById(R.id.video_views);
		    
		    convertView.setTag(holder);
		    
		 }else{
		    // Get holder back from the recycled view
		    holder = (ViewHolder) convertView.getTag();
		 }
		 
			holder.VideoTitle.setText(packageList.get(position).getTitle());
			// The second line is filled from the item's description.
			holder.channelTitle.setText(packageList.get(position).getDescription());
			
			// Thumbnail loading is handed to ImageUtil with the title passed twice, the numbers
			// 200 and 170, and the thumbnail URL.
			ImageUtil.loadImageByUrlTextUser(context, packageList.get(position).getTitle(), packageList.get(
					position).getTitle(), 200, 170,holder.videoThumbnail , packageList.get(position).getThumbnailURL());
		    
		return convertView;
	}

	private class ViewHolder {
		TextView VideoTitle;
		TextView channelTitle;
		ImageView videoThumbnail;
		TextView videoViews;
	}
}
