/*
 * Routes app start to MainActivity, optionally showing an advertisement poster first. With no ad
 * in the intent it forwards the extras at once; otherwise it loads the poster and posts mRunnable
 * to run after 3 seconds, which forwards the same extras. Tapping the poster cancels that runnable
 * and opens a web page, a room or the live camera, depending on the ad URL. It also sets mClicked,
 * so when the user returns, onResume goes on to MainActivity.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvonor.model.entity.AdverseInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.Room;
import com.renvonor.util.FCMUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.splash_poster)
    ImageView splashPoster;

    /**
     * Extras read from the launching intent and passed on to MainActivity.
     */
    private boolean configLoaded = false;
    private AdverseInfo mAdverseInfo;
    private Integer talentId;
    /**
     * Set when the poster is tapped; onResume uses it to continue to MainActivity after the opened
     * screen returns.
     */
    private boolean mClicked = false;
    int type = -1;
    private WeakHandler mHandler = new WeakHandler();
    UserInfo sender;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        configLoaded = getIntent().getBooleanExtra("intent_extra_config_loaded", false);
        mAdverseInfo = (AdverseInfo) getIntent().getParcelableExtra("intent_extra_splash_advertise");
        talentId = (Integer) getIntent().getSerializableExtra("intent_extra_talent_id");
        type = getIntent().getIntExtra("intent_extra_type_notification", -1);
        sender = getIntent().getExtras() == null ? null : (UserInfo) getIntent().getExtras().get("intent_extra_userinfo");
        FCMUtil.init(this);
        if (mAdverseInfo == null) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("intent_extra_config_loaded", configLoaded);
            intent.putExtra("intent_extra_talent_id", talentId);
            intent.putExtra("intent_extra_type_notification", type);
            intent.putExtra("intent_extra_userinfo", sender);
            startActivity(intent);
            finish();
        } else {
            ImageUtil.loadImageByUrl(splashPoster, ImageUtil.ad(this, mAdverseInfo.getImg(), ""), defaultAdOptions);
            mHandler.postDelayed(mRunnable, 3000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mClicked) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("intent_extra_config_loaded", configLoaded);
            intent.putExtra("intent_extra_type_notification", type);
            intent.putExtra("intent_extra_userinfo", sender);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending runnable so a destroyed splash does not launch MainActivity later.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Runs 3 seconds after the poster loads, or directly when a talent id cannot be parsed, and
     * replaces the splash with MainActivity.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("intent_extra_config_loaded", configLoaded);
            intent.putExtra("intent_extra_talent_id", talentId);
            intent.putExtra("intent_extra_type_notification", type);
            intent.putExtra("intent_extra_userinfo", sender);
            startActivity(intent);

            finish();
        }
    };


    /**
     * The promo background is shown while loading and for an empty or failed URL; RGB_565 and
     * memory plus disk caching keep the poster cheap to show again.
     */
    public DisplayImageOptions defaultAdOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.promo_screen_bg)
            .showImageForEmptyUri(R.drawable.promo_screen_bg)
            .showImageOnFail(R.drawable.promo_screen_bg)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE_SAFE)
            .cacheOnDisk(true)
            .delayBeforeLoading(100)
            .build();

    @OnClick(R.id.splash_poster)
    public void clickPoster(View view) {
        // Blank ad URLs are ignored, so the timer keeps running and the splash advances on its
        // own.
        if (!StringUtils.isBlank(mAdverseInfo.getAdurl())) {
            mClicked = true;
            if (mAdverseInfo.getAdurl().startsWith("http")) {
                mHandler.removeCallbacks(mRunnable);
                Intent it = new Intent(this, WebViewActivity.class);
                it.putExtra("title", mAdverseInfo.getAdname());
                it.putExtra("url", mAdverseInfo.getAdurl());
                startActivity(it);

            } else if (mAdverseInfo.getAdurl().startsWith("talent_")) {
                mHandler.removeCallbacks(mRunnable);
                try {
                    // "talent_" is seven characters, so "talent_42" gives id 42.
                    Integer talentId = Integer.valueOf(mAdverseInfo.getAdurl().substring(7));
                    Room.enter(this, talentId);
                } catch (NumberFormatException e) {
                    Logger.e("", e);
                    mRunnable.run();
                }
            } else if (mAdverseInfo.getAdurl().equalsIgnoreCase("live")) {
                mHandler.removeCallbacks(mRunnable);
                startActivity(new Intent(this, CameraLiveActivity.class));
            }
        }
    }
}
