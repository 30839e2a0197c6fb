/*
 * Lists videos related to the one passed in the "VIDEO" argument and opens the player for a tapped
 * entry. onCreate reads the argument and starts ytList, which fetches the list on a plain
 * background thread and hands the result to the main thread through a Handler. onCreateView
 * inflates the layout once and adds a FooterView as the loading indicator, which the posted
 * callbacks hide. The fetched list YTList is shared by the background thread, the adapter and the
 * click handler.
 */
package com.renvonor.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.adapter.YT_VideoListAdapter;
import com.renvonor.common.YouTube.YoutubeConnector;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.ui.activity.YouTubeVideoPlayActivity;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.PhoneUtil;

import java.io.Serializable;
import java.util.List;

public class RelatedVideoFragment extends Fragment {

    @BindView(R.id.youtube_video_lv)
    ListView youtube_video_lv;

    @BindView(R.id.mainLayout)
    RelativeLayout mainLayout;

    View mContentView;
    private YT_VideoListAdapter ytAdapter = null;
    private FooterView mFooterView;
    /**
     * Written by the background thread and read by the posted runnable and the click handler; null
     * when the fetch returned nothing.
     */
    private List<YouTubeVideoInfo> YTList;
    YouTubeVideoInfo videoInfo;
    YoutubeConnector ytConnector;
    /**
     * Created in ytList on the calling thread, so posted runnables run on that thread's looper,
     * the main thread when ytList is called from onCreate.
     */
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no video is known, so nothing is fetched.
        if (getArguments() != null) {
            ytConnector = new YoutubeConnector(getContext());
            videoInfo = (YouTubeVideoInfo) getArguments().getSerializable("VIDEO");
            ytList();
        }
    }

    public void ytList(){
        handler = new Handler();
        if (PhoneUtil.isNetworkAvailable(getActivity())) {
            new Thread(){
                public void run(){

                    // Runs on the background thread with an empty string as the second argument;
                    // the result is then posted back for the views.
                    YTList = ytConnector.relatedVideos(videoInfo.getId(), "");
                    handler.post(new Runnable() {
                        public void run() {
                            mFooterView.setVisibility(View.GONE);
                            // A null list leaves the ListView without an adapter, so only the
                            // footer changes.
                            if(YTList != null) {
                                ytAdapter = new YT_VideoListAdapter(getActivity(), YTList);
                                youtube_video_lv.setAdapter(ytAdapter);
                                youtube_video_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {

                                        // Connectivity is checked again at tap time; the player
                                        // receives both the id and the whole video object, with
                                        // FLAG_ACTIVITY_NEW_TASK set.
                                        if(PhoneUtil.isNetworkAvailable(getActivity())) {
                                            Intent intent = new Intent(getContext(),YouTubeVideoPlayActivity.class);
                                            intent.putExtra("VIDEO_ID", YTList.get(position).getId());
                                            intent.putExtra("VIDEO", (Serializable) YTList.get(position));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getContext().startActivity(intent);
                                        }else {
                                            ToastHelper.showToast(getContext(), "Network error!");
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
            }.start();
        } else {
            // Without a connection nothing is fetched; the footer is hidden once the view exists.
            handler.post(new Runnable() {
                public void run() {
                    mFooterView.setVisibility(View.GONE);
                    ToastHelper.showToast(getContext(), "Network error!");
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once; the footer is added to mainLayout here, so it exists only after the first
        // onCreateView.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_related_video, container, false);
            ButterKnife.bind(this, mContentView);

            mFooterView = new FooterView(getContext());
            mainLayout.addView(mFooterView);
        }

        return mContentView;
    }



}
