/*
 * Shows one video's title and description. The video arrives serialized in the fragment arguments,
 * and onCreateView fills in the title and any description it already carries. When the network is
 * available, onCreateView shows a footer and calls getVideoDescription, which fetches the full
 * description on a worker thread and posts the result back through a Handler. The content view is
 * inflated and filled only once, and later onCreateView calls return that same view.
 */
package com.renvonor.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galmeto.priralix.R;
import com.renvonor.common.YouTube.YoutubeConnector;
import com.renvonor.model.entity.YouTubeVideoInfo;
import com.renvonor.ui.widget.FooterView;
import com.renvonor.util.PhoneUtil;

public class AboutVideoFragment extends Fragment {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.decLayout)
    LinearLayout decLayout;
    @BindView(R.id.descrption)
    TextView descrption;
    /**
     * Bundle key under which newInstance stores the video and onCreateView reads it back.
     */
    private static final String ARG_PARAM1 = "VIDEO";
    private String mParam1;
    private View mContentView;
    private FooterView mFooterView;
    private OnFragmentInteractionListener mListener;
    YouTubeVideoInfo videoInfo;
    /**
     * Written by the worker thread and read in the posted runnable; null leaves the description
     * from the arguments on screen.
     */
    YouTubeVideoInfo describedVideo;
    YoutubeConnector ytc;

    Handler handler;
    public AboutVideoFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment AboutVideoFragment.
     */
    public static AboutVideoFragment newInstance(YouTubeVideoInfo param1) {
        AboutVideoFragment fragment = new AboutVideoFragment();
        Bundle args = new Bundle();
        // The video travels as a Serializable, so onCreateView must cast it back to
        // YouTubeVideoInfo.
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are inflated, bound and populated only on the first call; later calls return the
        // cached view with whatever text it already shows.
        if(mContentView == null){
            mContentView = inflater.inflate(R.layout.fragment_about_video, container, false);
            ButterKnife.bind(this, mContentView);
            if (getArguments() != null) {
                mFooterView = new FooterView(getContext());
                // The footer is added under the description and kept hidden; it becomes visible
                // only while a description fetch is running.
                decLayout.addView(mFooterView);
                mFooterView.setVisibility(View.GONE);

                videoInfo = (YouTubeVideoInfo) getArguments().getSerializable(ARG_PARAM1);

                title.setText(videoInfo.getTitle());

                // An empty description is skipped so the layout's own text stays in place.
                if (videoInfo.getDescription().length() > 0)
                    descrption.setText(videoInfo.getDescription());
                // Without a network connection only the description carried in the arguments is
                // shown, and no fetch starts.
                if (PhoneUtil.isNetworkAvailable(getContext())) {
                    mFooterView.setVisibility(View.VISIBLE);
                    getVideoDescription();
                }

            }
        }
        return mContentView;
    }

    public void getVideoDescription() {
        try{
        ytc = new YoutubeConnector(getContext());
        // Created on the calling thread, which is the UI thread when called from onCreateView, so
        // the posted runnable may touch views.
        handler = new Handler();
        // Fetch the full description off the main thread, then update the UI
        new Thread() {
            @Override
            public void run() {

                // Blocking network call, kept off the UI thread by running inside this worker
                // thread.
                describedVideo = ytc.GetVideoDescription(videoInfo.getId());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The footer is hidden whether or not the fetch returned a video, so the
                        // loading indicator always goes away.
                        mFooterView.setVisibility(View.GONE);
                        if (describedVideo != null)
                            descrption.setText(describedVideo.getDescription());
                    }
                });
            }
        }.start();
        }catch (Exception ex){

        }
    }

   public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
