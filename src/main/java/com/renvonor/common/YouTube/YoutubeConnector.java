/*
 * Wraps the YouTube Data API client to fetch search results for videos related to a video and for
 * a channel's videos, one video's title and description, and a list of home channels taken from
 * stored config. The constructor builds the client and one reusable search query keyed with the
 * stored API key; if that setup throws, both are left null and the search methods return null.
 * relatedVideos and channelVideos configure that same query object, so any field one of them sets
 * stays set for the other's next execute. channelVideos keeps its page token on the hosting
 * activity, which must be a YoutubeChannelVideoListActivity.
 */
package com.renvonor.common.YouTube;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.model.entity.YoutubeChannelInfo;
import com.renvonor.ui.activity.YoutubeChannelVideoListActivity;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YoutubeConnector {
	private YouTube youtube;
	/**
	 * Search request shared by relatedVideos and channelVideos; null when the constructor failed.
	 */
	private YouTube.Search.List query;

	/**
	 * API key read from stored config in the constructor; also set on the separate query in
	 * GetVideoDescription.
	 */
	private String KEY;
	/**
	 * Sort order applied by channelVideos; relatedVideos sets its own order instead.
	 */
	private String _ORDER="date";
	private String _Type="video";

	/**
	 * Cast to YoutubeChannelVideoListActivity by channelVideos to read and store the page token,
	 * so it must be that activity for that method.
	 */
	Context context;


	public YoutubeConnector(Context c) {

		this.context = c;
		// This object is used to make YouTube Data API requests. The last
		// argument is required, but since we don't need anything
		// initialized when the HttpRequest is initialized, we override
		// the interface and provide a no-op function.
		try {
			// The root URL can be overridden with the youtube.root system property, otherwise the
			// library's default API root is used.
			youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
				@Override
				public void initialize(HttpRequest request) throws IOException {
				}
			}).setApplicationName("LIVE-Baze").setRootUrl(System.getProperty("youtube.root", YouTube.DEFAULT_ROOT_URL)).build();
			// If getConfigInfo returns null, the NullPointerException is caught below and the
			// connector is left with youtube and query null.
			KEY = SPUtil.getConfigInfo(context).getYoutube_key();
			// Define the API request for retrieving search results.
			query = youtube.search().list("id,snippet");

			// Developer key for non-authenticated requests.
			query.setKey(KEY);
		} catch (IOException e) {
			// Nulling both marks the connector unusable; the search methods test for this and
			// return null.
			youtube = null;
			query = null;
			Logger.e( e.toString());
		}catch (NullPointerException ex){
			youtube = null;
			query = null;
			Logger.e( ex.toString());
		}
	}

	/**
	 * Returns this same object; no shared instance is created or cached.
	 */
	public YoutubeConnector getInstance() {

		return this;
	}

	/***
	 * List Top 50 video related with the provided video id from related video section
	 * @param videoId
	 * @return
	 */
	public List<YouTubeVideoInfo> relatedVideos(String videoId, String nextPageTocken) {
		try{

			if (query == null || youtube == null) {
				return null;
			}
			// An empty token asks for the first page; a null token throws here and the outer catch
			// returns null.
			if (nextPageTocken.length() != 0) {
				query.setPageToken(nextPageTocken);//for fetching next page results
			}
			query.setRelatedToVideoId(videoId);
			query.setType("video");
			query.setOrder("viewCount");
			query.setMaxResults(Long.parseLong("50"));

			try {
				SearchListResponse response = query.execute();
				List<SearchResult> results = response.getItems();
				List<YouTubeVideoInfo> items = new ArrayList<YouTubeVideoInfo>();//arraylist
				for (SearchResult result : results) {

					YouTubeVideoInfo item = new YouTubeVideoInfo();
					item.setTitle(result.getSnippet().getTitle());
					item.setDescription(result.getSnippet().getDescription());
					// Each result needs a high thumbnail; if one is missing the exception reaches
					// the outer catch and the whole page is returned as null.
					item.setThumbnailURL(result.getSnippet().getThumbnails().getHigh().getUrl());
					item.setId(result.getId().getVideoId());
					item.setChannelTitle(result.getSnippet().getChannelTitle());
					items.add(item);
				}
				return items;
			} catch (IOException e) {
				Log.d("YC", "Could not search: " + e);
				return null;
			}
		}catch (Exception ex){
			return null;
		}
	}

	/***
	 * List Top 30 video of the provided channel id
	 * @param channelId
	 * @return
	 */
	public List<YouTubeVideoInfo> channelVideos(String channelId)  {

		try {
			// The token is read from the activity, cleared there before the request and replaced
			// with the response's next token afterwards, so the next call gets the following page;
			// a context of another type throws ClassCastException and the method returns null.
			String nextPageTocken = ((YoutubeChannelVideoListActivity)context).getPageTocken();
			if (query == null || youtube == null) {
				return null;
			}
			if(nextPageTocken.length()!=0) {
				query.setPageToken(nextPageTocken); //for fetching next page results
			}
			((YoutubeChannelVideoListActivity)context).setPageTocken("");
			query.setMaxResults(Long.parseLong("30"));
			query.setType("video");
			query.setOrder(_ORDER);
			query.setChannelId(channelId);
			try {
				SearchListResponse response = query.execute();
				List<SearchResult> results = response.getItems();
				// With no next page the stored token becomes empty.
				if (response.getNextPageToken() != null) {
					nextPageTocken = response.getNextPageToken();
					((YoutubeChannelVideoListActivity)context).setPageTocken(nextPageTocken);
				} else {
					((YoutubeChannelVideoListActivity)context).setPageTocken("");
				}
				List<YouTubeVideoInfo> items = new ArrayList<YouTubeVideoInfo>();//arraylist
				for (SearchResult result : results) {

					YouTubeVideoInfo item = new YouTubeVideoInfo();
					item.setTitle(result.getSnippet().getTitle());
					item.setDescription(result.getSnippet().getDescription());
					item.setThumbnailURL(result.getSnippet().getThumbnails().getHigh().getUrl());
					item.setId(result.getId().getVideoId());
					item.setChannelTitle(result.getSnippet().getChannelTitle());
					items.add(item);
				}
				return items;
			}catch (IOException e){
				Logger.e( "Could not search: ", e);
			}
			// Reached only after an IOException from the request.
			return null;
		}catch (Exception e){
			return null;
		}

	}


	/**
	 * Parses the home-channel config as comma-separated entries of the form id#title#thumbnailURL;
	 * entries that don't split into exactly three parts are skipped, e.g. "a#b#c,d#e" gives one
	 * channel. Returns an empty list, not null, when the config or the string is missing.
	 */
	public List<YoutubeChannelInfo> channellist(Context con) {
		List<YoutubeChannelInfo> _channellist = new ArrayList<YoutubeChannelInfo>();
		if (SPUtil.getConfigInfo(con) != null) {
			String _channelstr = SPUtil.getConfigInfo(con).getYoutube_channels_home();
			if(_channelstr!=null) {
				String[] _channels = _channelstr.split(",");
				for (int i = 0; i < _channels.length; i++) {
					String temp = _channels[i];
					String[] channel_info = temp.split("#");
					YoutubeChannelInfo _info = new YoutubeChannelInfo();
					if(channel_info.length==3) {
						_info.setChannelId(channel_info[0]);
						_info.setChannelTitle(channel_info[1]);
						_info.setChannelThumbnailURL(channel_info[2]);
						_channellist.add(_info);
					}
				}
			}
		}
		return _channellist;
	}
	/**
	 * Builds its own video query instead of the shared search query, so search paging is
	 * untouched. Returns the first match's title and description, or null when nothing matches or
	 * the request throws IOException. Requires youtube to be non-null, as it is not checked here.
	 */
	public YouTubeVideoInfo GetVideoDescription(String videoid){
		YouTubeVideoInfo item = null;

		try{
			YouTube.Videos.List _query =youtube.videos().list("id, snippet");
			_query.setKey(KEY);

			_query.setId(videoid);

			_query.setMaxResults(Long.parseLong("1"));
			VideoListResponse response = _query.execute();
			List<Video> results = response.getItems();

			List<YouTubeVideoInfo> items = new ArrayList<YouTubeVideoInfo>();
			for (Video result: results){
				item = new YouTubeVideoInfo();
				item.setTitle(result.getSnippet().getTitle());
				item.setDescription(result.getSnippet().getDescription());
				items.add(item);
				// The break keeps only the first video.
				break;
			}

		} catch (IOException e) {
			Logger.e( "Could not search: ", e);
		}
		return  item;
	}

}
