/*
 * Shows one video by id and lets the viewer like it, follow its uploader, open the uploader's
 * profile or report it. onCreate fetches the video record, then loadUserInfos fetches the
 * uploader, fills the header and calls loadFollowed to set the follow button, while playVideo
 * starts streaming if the video is public or belongs to the viewer. Each request runs on the io
 * scheduler, is observed on the main thread and is added to compositeSubscription. The shared
 * fields mVideoInfo (the video), mUserInfo (its uploader) and nUserInfo (the logged-in viewer,
 * null when logged out) must be filled in that order before the later steps can use them.
 */
package com.renvonor.ui.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.VideoInfo;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.ProfileDialog;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoPlayActivity extends BaseActivity {
    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    @BindView(R.id.loading_video)
    LoadingView loadingView;

    @BindView(R.id.ivProfile)
    ImageView ivProfile;

    @BindView(R.id.ivFollow)
    ImageView ivFollow;

    @BindView(R.id.ivLike)
    ImageView ivLike;

    @BindView(R.id.tvStatus)
    TextView tvStatus;

    @BindView(R.id.ivReport)
    ImageView ivReport;

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvLikes)
    TextView tvLikes;

    @BindView(R.id.llLikes)
    LinearLayout llLikes;

    @BindView(R.id.tvViewers)
    TextView tvViewers;

    @BindView(R.id.tvError)
    TextView tvError;

    @BindView(R.id.VideoView)
    VideoView mVideoView;

    @BindView(R.id.ivClose)
    ImageView ivClose;

    /**
     * Built afresh in each playVideo call, anchored to the video view and read again by the
     * completion listener.
     */
    private MediaController mediacontroller;
    String videoURL;
    /**
     * mUserInfo is the uploader, set only by a successful loadUserInfos; nUserInfo is the
     * logged-in viewer read once in onCreate, and null means nobody is logged in.
     */
    private UserInfo mUserInfo, nUserInfo;
    private ProfileDialog mProfileDialog;
    /**
     * Read in onCreate from the intent extra keyed intent_extra_userid and used as the video id
     * for the query, the report and the screen event.
     */
    private Integer videoId;
    VideoInfo mVideoInfo;
    String reportStr = "";
    /**
     * Holds the report option that is currently chosen; it is a field, so it keeps its value
     * between report dialogs and starts out empty.
     */
    String content = "";
    /**
     * Uploader ids the viewer follows, emptied at the start of each loadFollowed call so that
     * repeated refreshes do not pile up duplicates.
     */
    private List<Integer> followedIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Whether the viewer has liked this video; it is set by loadUserInfos and by a successful
     * like, and nothing in the class ever sets it back to false.
     */
    boolean LikeOrNo = false;
    ProgressDialog progressDialog;
    String reportInfo;
    String[] reportInfoParts;
    /**
     * Handles any playback failure by swapping the video for the error text and hiding the
     * spinner, the same result URLResponse gives for a 404.
     */
    private MediaPlayer.OnErrorListener mOnErrorListener = new MediaPlayer.OnErrorListener() {

        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.e("OnErrorListener... what: " + what + ", extra: " + extra);

            //Hide video view
            mVideoView.setVisibility(View.GONE);
            //Show your error message
            tvError.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            // Returning true tells the media player the error was handled, so VideoView does not
            // show its own error dialog on top of the error text.
            return true;
        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the extra was stored as an Integer; if the extra is absent the id is
        // null and is passed to the query as it is.
        videoId = (Integer) getIntent().getSerializableExtra("intent_extra_userid");
        nUserInfo = SPUtil.getUserLoginInfo(this);

        // The spinner stays up until the player is prepared, playback fails, the URL returns 404
        // or the video query fails.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoadingView();

        compositeSubscription.add(HttpApi.getInstance().getService().queryVideo(videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<VideoInfo>>() {
                    @Override
                    public void call(SimpResp<VideoInfo> resp) {

                        // A return code of 900004 is handled the same way as a private video: the
                        // unavailable dialog closes the activity when dismissed.
                        if (resp.getReturnCode().equals("900004")) {
                            showPrivacyDialog();
                        } else if (resp.isSucc()) {

                            mVideoInfo = resp.getRecord();

                            // Only the standard-quality URL is used, both for playback and for the
                            // 404 probe in URLResponse.
                            videoURL = mVideoInfo.getStandardUrl();

                            // Runs before the play decision, so the uploader header and the like
                            // and follow state load whether the video then plays or is blocked.
                            loadUserInfos();

                            // Status 0 is the only status that plays for everyone; any other
                            // status plays only when the logged-in viewer's id matches the
                            // uploader id, and logged-out viewers always get the dialog then.
                            if (mVideoInfo.getStatus() == 0 || (nUserInfo != null && mVideoInfo.getUserId().equals(nUserInfo.getId()))) {
                                playVideo();
                            } else {
                                showPrivacyDialog();
                            }

                            // The report icon shows only to a logged-in viewer who is not the
                            // uploader; the owner and logged-out viewers never see it.
                            if (nUserInfo != null && nUserInfo.getId().equals(mVideoInfo.getUserId())) {
                                ivReport.setVisibility(View.GONE);
                            } else if (SPUtil.getUserLoginInfo(VideoPlayActivity.this) != null) {
                                ivReport.setVisibility(View.VISIBLE);
                            } else {
                                ivReport.setVisibility(View.GONE);
                            }

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a failed request the spinner is hidden, but the video view and error
                        // text are left as they are.
                        Logger.e("", throwable);
                        loadingView.setVisibility(View.GONE);
                        ToastHelper.showToast(VideoPlayActivity.this, "Network error!");
                    }
                }));
    }

    /**
     * Sets the follow button from the viewer's followed list: hidden if the uploader is already
     * followed or if the viewer owns the video, and shown with the follow icon otherwise. A
     * logged-out viewer never sees it. It is called from onResume and after each uploader load, so
     * the button is refreshed on every return to the screen.
     */
    private void loadFollowed() {
        followedIds.clear();
        if (nUserInfo != null) {
            // The fourth argument is the viewer's id; the other arguments are passed as fixed
            // values.
            compositeSubscription.add(HttpApi.getInstance().getService().
                    queryFollowedOrWatched(-1, 0, 0, nUserInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                        @Override
                        public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                            if (resp.isSucc() && resp.getRecord() != null && resp.getRecord().getFollowed() != null
                                    && !resp.getRecord().getFollowed().isEmpty()) {
                                for (Integer talentId : resp.getRecord().getFollowed()) {
                                    followedIds.add(talentId);
                                }
                                // Relies on mUserInfo already being loaded, because the uploader's
                                // id is what is looked up in the followed list.
                                if (followedIds.contains(mUserInfo.getId())) {
                                    ivFollow.setVisibility(View.GONE);
                                } else {
                                    ivFollow.setVisibility(View.VISIBLE);
                                    ivFollow.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.follow));
                                }

                                // The owner check runs after the followed check so it overrides
                                // it: a viewer never sees a follow button on their own video.
                                if (mVideoInfo.getUserId().equals(SPUtil.getUserLoginInfo(VideoPlayActivity.this).getId())) {
                                    ivFollow.setVisibility(View.GONE);
                                }

                            } else if (resp.getRecord() == null || resp.getRecord().getFollowed() == null || resp.getRecord().getFollowed().isEmpty()) {
                                ivFollow.setVisibility(View.VISIBLE);
                                if (mVideoInfo.getUserId().equals(SPUtil.getUserLoginInfo(VideoPlayActivity.this).getId())) {
                                    ivFollow.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                        }

                    }));
        } else {
            ivFollow.setVisibility(View.GONE);
        }
    }


    /**
     * Sends a follow request for the uploader and does nothing until the uploader has loaded. On
     * success the button is hidden and loadUserInfos runs again, which also calls loadFollowed. On
     * any failure the button gets the active follow icon instead.
     */
    public void followUser() {
        if (mUserInfo != null) {

            compositeSubscription.add(HttpApi.getInstance().getService().
                    follow(mUserInfo.getId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<SimpResp<Integer>>() {
                        @Override
                        public void call(SimpResp<Integer> resp) {

                            if (resp.isSucc()) {
                                ivFollow.setVisibility(View.GONE);
                                loadUserInfos();
                                // Subscribes to push messages for the followed uploader's id so
                                // they match the new follow.
                                FCMUtil.subscribe(mUserInfo.getId());
                            } else {
                                ivFollow.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.follow_active));
                            }

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.follow_active));
                        }
                    }));
        }
    }

    /**
     * Mirror of followUser: on success the button goes back to the active follow icon, the
     * uploader is reloaded and the push subscription for the uploader is dropped. It reads
     * mUserInfo without a null check, so it needs the uploader loaded first.
     */
    public void unfollowUser() {
        compositeSubscription.add(HttpApi.getInstance().getService().
                unfollow(mUserInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<Integer>>() {
                    @Override
                    public void call(SimpResp<Integer> resp) {

                        if (resp.isSucc()) {
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.follow_active));
                            loadUserInfos();
                            FCMUtil.unsubscribe(mUserInfo.getId());
                        } else {
                            ivFollow.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.follow_inactive));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }

                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The profile dialog is cancelled when the activity pauses, so it is not left open over a
        // screen the user has already left.
        if (mProfileDialog != null && mProfileDialog.isShowing()) {
            mProfileDialog.cancel();
        }
    }

    /**
     * Loads the uploader and fills the name, avatar, like state, like count and view count, then
     * refreshes the follow button. It needs mVideoInfo set first, since the uploader id comes from
     * the video. Only the first user in the reply is used, and a failed or empty reply leaves the
     * header unchanged.
     */
    private void loadUserInfos() {
        compositeSubscription.add(HttpApi.getInstance().getService().queryUser(mVideoInfo.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(QueryResp<List<UserInfo>> resp) {

                        if (resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            mUserInfo = resp.getRecord().get(0);
                            tvName.setText(mUserInfo.getNickname());

                            if (nUserInfo != null) {
                                // The like check is done only for a logged-in viewer; logged-out
                                // viewers get the like icon hidden.
                                List<VideoInfo> list = mVideoInfo.getLikesUser();
                                for (int i = 0; i < list.size(); i++) {

                                    // Once a match is found the guard stops later entries from
                                    // setting the flag back to false. Example: with three likers
                                    // where the second has the viewer's id, the second sets the
                                    // flag to true and the third is never compared.
                                    if (!LikeOrNo) {
                                        LikeOrNo = list.get(i).getUserId().equals(SPUtil.getUserLoginInfo(VideoPlayActivity.this).getId());
                                    }
                                }

                                if (LikeOrNo) {
                                    ivLike.setVisibility(View.VISIBLE);
                                    ivLike.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.like_ic_red));
                                    tvStatus.setText("Liked");
                                } else {
                                    ivLike.setVisibility(View.VISIBLE);
                                    ivLike.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.like_ic_line));
                                    tvStatus.setText("Like");
                                }
                            } else {
                                ivLike.setVisibility(View.GONE);
                            }
                            loadFollowed();

                            // Counts come from the video record loaded in onCreate, updated in
                            // memory by videoPlayed; a like only changes the shown text, not the
                            // record.
                            tvLikes.setText("" + mVideoInfo.getLikes());
                            tvViewers.setText("" + mVideoInfo.getPlays());

                            // The avatar is drawn at tileSize on both sides, with the nickname
                            // passed so the image helper can build a letter tile when there is no
                            // head image.
                            ImageUtil.loadImageByUrlTextUser(VideoPlayActivity.this, mUserInfo.getNickname(), mUserInfo.getNickname(), tileSize, tileSize, ivProfile, ImageUtil.headForTextImage(VideoPlayActivity.this, mUserInfo.getHeadimg(), mUserInfo.getId(), "B"));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    /**
     * Checks the video URL with one HTTP request in the background, in parallel with VideoView's
     * own loading, and shows the error view if the server returns 404.
     */
    public class URLResponse extends AsyncTask<Void, Void, Void> {
        /**
         * Stays 0 if the URL is malformed or the connection fails, so those cases never reach the
         * 404 branch; playback errors then come only from the error listener.
         */
        int statusCode;

        @Override
        protected Void doInBackground(Void... params) {
            try {

                URL url = new URL(videoURL);

                HttpURLConnection http = (HttpURLConnection) url.openConnection();
                statusCode = http.getResponseCode();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void a) {
            // Only 404 switches to the error view; other status codes such as 403 or 500 are left
            // to the player to report.
            if (statusCode == 404) {
                //Hide video view
                mVideoView.setVisibility(View.GONE);
                //Show your error message
                tvError.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Starts the 404 probe, builds a media controller for the video view, wires the prepared,
     * error and completion listeners, and hands the URL to VideoView. Listeners are set before
     * setVideoURI so that none of them miss an event from the new URI.
     */
    private void playVideo() {

        new URLResponse().execute();
        mediacontroller = new MediaController(this);
        mediacontroller.setAnchorView(mVideoView);
        // Keeps the screen on while the controller is attached to the playing video.
        mediacontroller.setKeepScreenOn(true);
        mVideoView.requestFocus();
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingView.setVisibility(View.GONE);
                // Playback starts only once the media is prepared, which is also when the spinner
                // is hidden.
                mVideoView.start();
                //Video Played
                videoPlayed();
            }
        });

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Logger.d("video onCompletion");
                // When playback ends the video rewinds to the start, but only if the controller is
                // hidden; with the controller on screen the position is left at the end.
                if (!mediacontroller.isShowing()) {
                    mVideoView.seekTo(0);
                }
            }
        });

        Uri video = Uri.parse(videoURL);
        mVideoView.setMediaController(mediacontroller);
        mVideoView.setVideoURI(video);


        Log.d("VideoURL", videoURL + " is Valid=" + URLUtil.isValidUrl("https://scontent.cdninstagram.com/t50.2886-16/16915128_357003184693225_4802283455704465408_n.mp4"));


    }

    /**
     * A new dialog is built on each call and is shown only when the uploader has loaded; otherwise
     * the tap has no visible effect.
     */
    public void loadProfileDialog() {
        mProfileDialog = new ProfileDialog(this);
        if (mUserInfo != null) {
            mProfileDialog.setUserInfo(mUserInfo);
            mProfileDialog.setCancelable(true);
            mProfileDialog.show();
        }
    }

    @OnClick({R.id.ivClose, R.id.ivProfile, R.id.ivFollow, R.id.llLikes, R.id.ivReport})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ivClose:
                finish();
                break;

            case R.id.ivProfile:
                loadProfileDialog();
                break;

            // The follow button always sends a follow request; it has no unfollow path.
            case R.id.ivFollow:
                followUser();
                break;


            case R.id.llLikes:
                // A like is sent only when the viewer has not liked the video and the video record
                // has loaded; once liked, further taps do nothing.
                if (!LikeOrNo && mVideoInfo != null) {
                    compositeSubscription.add(HttpApi.getInstance().getService().likeVideo(mVideoInfo.getId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResp>() {
                                @Override
                                public void call(BaseResp resp) {

                                    if (resp.isSucc()) {
                                        // Checked again because two quick taps can both send a
                                        // request before either reply lands; only the first
                                        // successful reply updates the view.
                                        if (!LikeOrNo) {
                                            ivLike.setImageDrawable(ContextCompat.getDrawable(VideoPlayActivity.this, R.drawable.like_ic_red));
                                            tvStatus.setText("Liked");
                                            LikeOrNo = true;
                                            // The shown count is the loaded count plus one; the
                                            // record itself is not changed. Example: a video
                                            // loaded with 12 likes shows 13 after the like.
                                            tvLikes.setText("" + (mVideoInfo.getLikes() + 1));
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                }
                            }));
                }
                break;

            case R.id.ivReport:
                showReportDialog();
                break;
        }
    }

    /**
     * Reports one play to the server and, on success, bumps the local play count and its label,
     * e.g. 40 becomes 41. It needs mVideoInfo set, which holds here because playback only starts
     * after the video query succeeds.
     */
    public void videoPlayed() {
        compositeSubscription.add(HttpApi.getInstance().getService().playVideo(mVideoInfo.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {

                        if (resp.isSucc()) {
                            mVideoInfo.setPlays(mVideoInfo.getPlays() + 1);
                            tvViewers.setText("" + mVideoInfo.getPlays());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                    }
                }));
    }

    public void showPrivacyDialog() {

        // The dialog cannot be cancelled, so the only way out is the button that closes the
        // activity.
        new AlertDialog.Builder(this)
                .setTitle("Video Unavailable")
                .setMessage("This video is not publicly shared")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Builds a report dialog with one radio button per reason from the stored config and sends the
     * chosen reason as a video complaint. The reasons come from one string separated by #, and the
     * chosen text is kept in content for the Report button to send.
     */
    public void showReportDialog() {

        LayoutInflater li = LayoutInflater.from(this);
        View mView = li.inflate(R.layout.layout_dialog_video_report, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final RadioGroup radiogroup = (RadioGroup) mView.findViewById(R.id.radiogroup);


        reportInfo = SPUtil.getConfigInfo(this).getReport_content_video();

        // With a # the string is split into several reasons. Each button is added at index 0, so
        // the list appears in reverse order, and the last reason is checked and chosen by default.
        // Example: "A#B#C" shows C, B, A with C checked and content set to C.
        if (reportInfo.contains("#")) {
            reportInfoParts = reportInfo.split("#");
            for (int i = 0; i < reportInfoParts.length; i++) {
                RadioButton newRadioButton = new RadioButton(VideoPlayActivity.this);
                newRadioButton.setText(reportInfoParts[i]);
                LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                radiogroup.addView(newRadioButton, 0, layoutParams);
                if (i == reportInfoParts.length - 1) {
                    content = reportInfoParts[(reportInfoParts.length - 1)];
                    newRadioButton.setChecked(true);
                }
            }

        } else {
            // A single reason gets one button that is not checked, so content stays as before
            // (empty on the first dialog) until the viewer taps it; an empty string adds no button
            // at all.
            if (!reportInfo.isEmpty()) {
                RadioButton newRadioButton = new RadioButton(VideoPlayActivity.this);
                newRadioButton.setText(reportInfo);
                LinearLayout.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                radiogroup.addView(newRadioButton, 0, layoutParams);
            }
        }

        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // The checked id is looked up in this dialog's radio group so that content follows
                // the visible choice.
                RadioButton r_btn = (RadioButton) radiogroup.findViewById(i);
                if (r_btn != null) {
                    content = r_btn.getText().toString();
                }
            }
        });


        alertDialogBuilderUserInput
                .setCancelable(true)
                .setPositiveButton("Report", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogBox, int id) {
                        // An empty choice shows a prompt and keeps nothing; otherwise a progress
                        // dialog is shown while the report is sent.
                        if (!content.isEmpty()) {
                            progressDialog = new ProgressDialog(VideoPlayActivity.this);
                            progressDialog.setMessage("Sending Report");
                            progressDialog.show();

                            // The complaint is sent only for a logged-in viewer, though the report
                            // icon is already hidden for logged-out viewers.
                            if (content.length() > 0 && nUserInfo != null) {

                                // The complaint is typed as video and carries the id from the
                                // intent together with the chosen reason text.
                                compositeSubscription.add(HttpApi.getInstance().getService().complain("video", videoId, content).
                                        subscribeOn(Schedulers.io()).
                                        observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<BaseResp>() {
                                            @Override
                                            public void call(BaseResp resp) {
                                                if (resp.isSucc()) {

                                                    // Success and failure are each logged as a Report
                                                    // event before the toast; on failure the server's
                                                    // message is shown as it comes.
                                                    GAUtil.sendEvents(getApplication(), Category.Report, Action.SUCCESS);
                                                    ToastHelper.showToast(VideoPlayActivity.this, "Report successful.");
                                                    progressDialog.cancel();
                                                } else {
                                                    GAUtil.sendEvents(getApplication(), Category.Report, Action.FAILED);
                                                    ToastHelper.showToast(VideoPlayActivity.this, resp.getReturnMsg());
                                                    progressDialog.cancel();

                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Logger.e("", throwable);
                                                // The progress dialog is closed on every path,
                                                // success, failure or network error, so it never
                                                // stays on screen after a reply.
                                                progressDialog.cancel();
                                                ToastHelper.showToast(VideoPlayActivity.this, "Network error!");
                                            }
                                        }));
                            }
                        } else {
                            ToastHelper.showToast(VideoPlayActivity.this, "Please choose an Option!");
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.cancel();
                            }
                        });

        AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name includes the video id, so each video gets its own screen event.
        GAUtil.sendScreen(getApplication(), "Video Play : " + videoId);
        // The follow state is fetched again each time the screen comes back, so a follow made
        // elsewhere shows here; mUserInfo may not yet be loaded on the first resume.
        loadFollowed();
    }

}
