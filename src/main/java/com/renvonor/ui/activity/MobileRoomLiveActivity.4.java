package com.renvonor.ui.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener,
        LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener,
        MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener,
        MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand,
        PLMediaPlayer.OnPreparedListener,
        PLMediaPlayer.OnCompletionListener,
        PLMediaPlayer.OnErrorListener,
        PLMediaPlayer.OnInfoListener,
        PLMediaPlayer.OnBufferingUpdateListener,
        PLMediaPlayer.OnVideoSizeChangedListener {

    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    @BindView(R.id.mobile_room_bg)
    ImageView roomBg;
    @BindView(R.id.mobile_room_talent_name)
    TextView talentName;
    @BindView(R.id.mobile_room_talent_image)
    CircleImageView talentImage;
    @BindView(R.id.pl_video_view)
    PLVideoView plVideoView;
    @BindView(R.id.follow_top_button)
    ImageView bFollowTopButton;

    

    Bitmap bgBitmap;

    private UserInfo mUserInfo; // 用户
    private UserInfo mTalentInfo; // 主播
    private List<Integer> followedIds;
    private Integer talentId;
    private AlertDialog alertDialog;


    private void setOptions(){

        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 30 * 1000);
        // 30 * 1000 ms is 30 seconds, the same limit as the connect timeout.
        options.setInteger("get-av-frame-timeout", 30 * 1000);
        // 128 * 1024 gives a probe size of 131072 bytes.
        options.setInteger("probesize", 128 * 1024);//设置探测包大小
        options.setInteger("live-streaming", 1);
        options.setInteger("delay-optimization", 1);
        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", 0);//解码方式
        // whether start play automatically after prepared
        options.setInteger("start-on-prepared", 0);
        // The options only take effect once they are handed to the view.
        plVideoView.setAVOptions(options);
    }

    private void showToastOnUiThread(final String msg) {

        // This lets any thread call the method. The application context is used, so the toast
        // keeps no reference to the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(MobileRoomLiveActivity.this.getApplicationContext(), msg);
            }
        });
    }

    private void loadTalentInfo() {
        // Kept in compositeSubscription together with the activity's other subscriptions.
        compositeSubscription.add(HttpApi.getInstance().getService()
                .queryUser(talentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                    @Override
                    public void call(final QueryResp<List<UserInfo>> data) {
                        // Only the first record is used. A failed or empty response shows the
                        // retry dialog instead.
                        if(data.isSucc() && data.getRecord() != null && !data.getRecord().isEmpty()){

                            mTalentInfo = data.getRecord().get(0);
                            talentName.setText(mTalentInfo.getNickname());

                            // The same square size, tileSize by tileSize, is used for both width
                            // and height of the text tile.
                            ImageUtil.loadImageByUrlTextUser(
                                    talentImage.getContext(),
                                    mTalentInfo.getNickname(),
                                    mTalentInfo.getNickname(),
                                    tileSize, tileSize,
                                    talentImage,
                                    ImageUtil.headForTextImage(talentImage.getContext(), mTalentInfo.getHeadimg(), mTalentInfo.getId(), "A")
                            );
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    // This local shadows the bgBitmap field, so the field is never
                                    // set here. loadImageSync blocks, which is why this runs on
                                    // its own thread.
                                    final Bitmap bgBitmap = ImageLoader.getInstance().loadImageSync(ImageUtil.head(MobileRoomLiveActivity.this, mTalentInfo.getHeadimg(), mTalentInfo.getId(), "C"));

                                    if (bgBitmap == null) {

                                        if (roomBg != null) {
                                            ImageUtil.loadImageByUrl(roomBg, ImageUtil.head(MobileRoomLiveActivity.this, mTalentInfo.getHeadimg(), mTalentInfo.getId(), "C"));
                                        }
                                    } else {

                                        // Blurring is done on this worker thread, and only the
                                        // blurred copy is shown.
                                        final Bitmap blurBitmap = ImageUtil.blur(bgBitmap, 6, false);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (roomBg != null) {
                                                    // Clears any resource drawable before the blurred
                                                    // bitmap goes in.
                                                    roomBg.setImageResource(0);
                                                    roomBg.setImageBitmap(blurBitmap);
                                                }
                                                if (plVideoView != null) {
                                                    // setBackground only exists from API 16 (Jelly
                                                    // Bean), so older devices use the deprecated
                                                    // setBackgroundDrawable.
                                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                        plVideoView.getSurfaceView().setBackgroundDrawable(new BitmapDrawable(getResources(), blurBitmap));
                                                    } else {
                                                        plVideoView.getSurfaceView().setBackground(new BitmapDrawable(getResources(), blurBitmap));
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            }).start();

                            // The screen name takes the form "Room::" plus the id plus "::" plus
                            // the nickname, e.g. id 42 and nickname Ann give "Room::42::Ann".
                            GAUtil.sendScreen(MobileRoomLiveActivity.this.getApplication(),
                                    "Room::" + String.valueOf(talentId) + "::" + mTalentInfo.getNickname());

                        }else{

                            alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this)
                                    .setMessage("Failed to get room information. Kindly retry.")
                                    .setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            loadTalentInfo();
                                        }
                                    })
                                    .setNegativeButton(R.string.common_close, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MobileRoomLiveActivity.this.finish();
                                        }
                                    })
                                    .create();

                            // The dialog cannot be dismissed, so the user must either retry or
                            // close the room. Each retry builds a new dialog.
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors are only logged and show no dialog.
                        Logger.e("", throwable);
                    }
                }));
    }

    //查询判断是否已关注房主
    private void loadFollowed() {
        // Cleared first so ids from an earlier call never linger. followedIds must already be
        // non-null here.
        followedIds.clear();

        // With no signed-in user no request is made and the list stays empty.
        if (mUserInfo != null) {
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .queryFollowedOrWatched(-1, 0, 0, mUserInfo.getId(), 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                                   @Override
                                   public void call(QueryResp<FollowInfo<List<RoomInfo>>> data) {
                                       // On failure or an empty followed list neither branch runs,
                                       // so the follow button and the repeating message keep
                                       // whatever state they had.
                                       if (data.isSucc() && data.getRecord() != null && data.getRecord().getFollowed() != null && !data.getRecord().getFollowed().isEmpty()) {

                                           for (Integer followedId : data.getRecord().getFollowed()) {
                                               followedIds.add(followedId);
                                           }

                                           // Integer ids are compared with equals, so matching is
                                           // by value. A null talentId never matches unless the
                                           // list holds a null.
                                           if (followedIds.contains(talentId)) {//已关注该主播
                                               Logger.i("followed...");
                                               bFollowTopButton.setVisibility(View.GONE);
                                               stopRepeatingFollowedMessage();
                                           } else {//未关注
                                               startRepeatingFollowedMessage();
                                               bFollowTopButton.setVisibility(View.VISIBLE);
                                           }
                                       }
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                }
                            }));
        }
    }

}
