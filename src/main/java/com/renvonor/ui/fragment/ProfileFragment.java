/*
 * Shows the signed-in user's profile page: avatar, name, balance, level progress, owned VIP items,
 * an album strip and the latest moment, and routes taps to other screens. Each onResume first
 * renders from the login saved by SPUtil, then asks the server to check the login and renders
 * again from its answer; a good answer also attaches a child video fragment once, and a failed one
 * removes it. loadUserInfo is the hub: with no user it hides the sections, otherwise it fills the
 * header and starts separate requests for levels, album, VIPs and moments. Each of those requests
 * runs on an IO thread, delivers on the main thread and drops its result if the fragment is
 * detached. Adding a picture chains picker result, compression, upload, add-to-album and reload;
 * deleting goes through a confirm dialog that reads deleteIndex.
 */
package com.renvonor.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.adapter.MyVIPAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.common.payment.PaymentUtil;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AlbumInfo;
import com.renvonor.model.entity.LevelInfo;
import com.renvonor.model.entity.LoginResult;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserOrderedInfo;
import com.renvonor.model.entity.UserVIPInfo;
import com.renvonor.ui.activity.AlbumActivity;
import com.renvonor.ui.activity.CashOutActivity;
import com.renvonor.ui.activity.LoginActivity;
import com.renvonor.ui.activity.MomentsActivity;
import com.renvonor.ui.activity.ProfileActivity;
import com.renvonor.ui.activity.SettingsActivity;
import com.renvonor.ui.activity.TaskActivity;
import com.renvonor.ui.activity.TransactionRecordActivity;
import com.renvonor.ui.activity.WebViewActivity;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Compressor;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *
 * User profile page
 *
 **/
public class ProfileFragment extends BaseFragment {
	/**
	 * The views below are injected by ButterKnife.bind in onCreateView and must not be touched
	 * before that call.
	 */
	@BindView(R.id.me_img_head_imgv)
	CircleImageView mAvatarImgv;
	@BindView(R.id.me_tv_login_name_layout)
	RelativeLayout mNameLayout;
	@BindView(R.id.me_tv_login_name_new)
	TextView mUserName;
	/**
	 * Each plain and "2" icon pair shows the current level and the next one; loadUserInfo fills
	 * the second icon from level + 1.
	 */
	@BindView(R.id.userinfo_level_imgv)
	ImageView mLevelImgv;
	@BindView(R.id.userinfo_level_imgv2)
	ImageView mLevelImgv2;
	@BindView(R.id.userinfo_roomlevel_imgv)
	ImageView mRoomLevelImgv;
	@BindView(R.id.userinfo_roomlevel_imgv2)
	ImageView mRoomLevelImgv2;
	@BindView(R.id.me_tv_signin)
	TextView mSignInTv;
	@BindView(R.id.me_tv_tyaccount)
	TextView mAccountTv;
	@BindView(R.id.me_vip_imageview)
	ImageView vipImageView;
	/**
	 * Shown only when the user's status equals 1, hidden for any other value.
	 */
	@BindView(R.id.userinfo_talent_lvl)
	LinearLayout mTalentLayout;
	// vip layout
	@BindView(R.id.userinfo_vip)
	LinearLayout vipLayout;
	/**
	 * Hidden in onCreateView and shown only in the logged-in branch of loadUserInfo.
	 */
	@BindView(R.id.userinfo_info)
	LinearLayout userInfoLayout;
	// photo
	@BindView(R.id.userinfo_album)
	LinearLayout albumLayout;
	// moment data layout
	@BindView(R.id.userinfo_moments)
	LinearLayout momentsLayout;

    /**
     * Container for the child VideoProfileFragment, which is added under the tag "first".
     */
    @BindView(R.id.llVideos)
    LinearLayout llVideos;

	// ###########################################	UserInfo Component begin		###########################################
	// quick Id
	@BindView(R.id.userinfo_id_tv)
	TextView mIdTv;
	// sent
	@BindView(R.id.profile_sent_tk)
	TextView sentTkTv;
	// received
	@BindView(R.id.profile_tk_received)
	TextView receivedTkTv;
	// top up
	@BindView(R.id.me_top_up_record)
	LinearLayout topUpRecordLayout;

	// User Level lvl
	@BindView(R.id.mProgressLevel)
	ProgressBar mUserLvlBar;
	// Talent Level lvl
	@BindView(R.id.userinfo_roomlevel_pbar)
	ProgressBar mRoomLvlBar;
	// ###########################################	UserInfo Component end			###########################################


	// ###########################################	MyVip Component start			###########################################
	// MyVip lv
	@BindView(R.id.userinfo_vip_lv)
	ListView mVIPLv;
	// MyVip lv ui
	private MyVIPAdapter mVIPAdapter;
	// MyVip lv data
	private List<UserVIPInfo> mVIPInfos = new ArrayList<>();
	
	// ###########################################	MyVip Component end				###########################################


	// ###########################################	Album Component start			###########################################
	// photo layout
	@BindView(R.id.userinfo_album_llay)
	LinearLayout mAlbum;
	// Album
	private List<AlbumInfo> mAlbumInfos = new ArrayList<>();
	
	// ###########################################	Album Component end				###########################################


	// ###########################################	Moment Component start			###########################################
	// Picture
	@BindView(R.id.userinfo_moments_imgv)
	ImageView mMomentImgv;
	// Content
	@BindView(R.id.userinfo_moments_detail)
	TextView mMomentDetailTv;
	// Replys
	@BindView(R.id.userinfo_moments_reply)
	TextView mReplyCountTv;
	
	// ###########################################	Moment Component end			###########################################
	// other
	@BindDimen(R.dimen.letter_tile_size)
    int tileSize;
	// FAQ
	@BindView(R.id.me_faq)
	ImageView meFaq;


	// progress
	private ProgressDialog mProgressDialog;
	// delete selected photo
	private int deleteIndex;
	// delete or not dialog
	private AlertDialog mAlertDialog;
	// selected photo
	private ArrayList<String> mSelectPath;
	/**
	 * Holds the picked image first, then the compressed file that replaced it, which is what
	 * uploadAlbum sends.
	 */
	private File imgFile;
	// User
	private UserInfo mUserInfo;

    /**
     * True once this fragment has added the video child; it stops repeated resumes from adding it
     * again and is reset whenever the child is removed.
     */
    private Boolean loaded; //check video

	// create
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here so that the unboxing of !loaded in the onResume callback never meets null.
		loaded=false;
	}
	// profile create
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container.
		View view = inflater.inflate(R.layout.ty_main_profile, container, false);
		// Binding has to come first; every @BindView field below is null until it runs.
		ButterKnife.bind(this, view);
		// hide all layout
		momentsLayout.setVisibility(View.GONE);
		albumLayout.setVisibility(View.GONE);
		vipLayout.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);
		
		// One progress dialog is shared by the delete, upload and add-album flows.
		mProgressDialog = new ProgressDialog(getContext());
		// mVIPInfos is handed to the adapter here. Afterward loadVIPs only clears and refills it
		// in place, never reassigns it, and then calls notifyDataSetChanged.
		mVIPAdapter = new MyVIPAdapter(getContext(), mVIPInfos);
		mVIPLv.setAdapter(mVIPAdapter);

		// Built once and reused. The yes button deletes whatever entry deleteIndex holds when it
		// is pressed, and the long-press handler in showAlbumInfo sets that index just before
		// showing the dialog.
		mAlertDialog = new AlertDialog.Builder(getContext()).setMessage(getString(R.string.album_delete_alert))
				.setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						deleAlbum(deleteIndex);
					}
				}).setNegativeButton(R.string.common_not, new DialogInterface.OnClickListener() {
					// Choosing no only closes the dialog; no request is made.
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).create();
		return view;
	}
	
	// udpate Profile page data
	@Override
	public void onResume() {
		super.onResume();
		meFaq.requestFocus();//FAQ default focus
		// Records the screen name "Me" with the analytics helper each time the page comes into
		// view.
		GAUtil.sendScreen(getActivity().getApplication(), "Me");
		// 设置tab
		FooterFragment footerFragment = (FooterFragment)getFragmentManager().findFragmentByTag("footer");
		// The footer is found by its tag and may not be there, so the tab is highlighted only when
		// it exists.
		if (footerFragment!=null){
			footerFragment.setSelectedProfile();
		}

		// The saved login gives an immediate render before the server check below returns.
		mUserInfo = SPUtil.getUserLoginInfo(getContext());
		// With no saved login, any video child left from a previous user is removed, so their
		// videos don't linger after logout.
		if(mUserInfo == null){
            //Profile switch login-logout
            llVideos.setVisibility(View.GONE);
            llVideos.removeAllViewsInLayout();
            removeVideoFragment();
		    loaded=false;
        }

		// First render, built from saved data only.
		loadUserInfo();
		
		// The server's answer overrides the saved record. Its callbacks run on the main thread
		// because of observeOn.
		HttpApi.getInstance().getService().checkLogin(1).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SimpResp<LoginResult>>() {
					@Override
					public void call(SimpResp<LoginResult> resp) {
						// The reply can arrive after the fragment has left its activity; touching
						// views or getContext then would fail, so it is dropped.
						if (getActivity() == null || !ProfileFragment.this.isAdded()) {
							return;
						}
						if (resp.isSucc()) {
							// Saving the returned user lets the click handlers and loaders, which
							// re-read SPUtil, see the fresh record.
							mUserInfo = resp.getRecord().getUserInfo();
							SPUtil.saveUserLoginInfo(getContext(), mUserInfo);

							//Profile switch login-logout
                            if(mUserInfo!=null && !loaded){
                                llVideos.setVisibility(View.VISIBLE);
                                loadVideoFragment();
                                loaded=true;
                            }

						} else {
							// A failed check is treated as logged out: the field is cleared and
							// the video child is torn down.
							mUserInfo = null; //Profile switch login-logout

                            //llVideos
                            llVideos.setVisibility(View.GONE);
                            llVideos.removeAllViewsInLayout();
                            removeVideoFragment();
                            loaded=false;
						}
						// Second render. For a logged-in user the section loaders therefore run
						// twice per resume, once from saved data and once from the server's
						// answer.
						loadUserInfo();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// Errors are only logged; the page keeps the render made from saved data.
						Logger.e("", throwable);
					}
				});
	}
	
	// udpate UserInfo Component
	private void loadUserInfo() {
		// Logged out: every section is hidden, the balance shows 0 and the default avatar is
		// shown.
		if (mUserInfo == null) {
			mSignInTv.setVisibility(View.VISIBLE);
			mNameLayout.setVisibility(View.GONE);
			// hide UI
			momentsLayout.setVisibility(View.GONE);
			albumLayout.setVisibility(View.GONE);
			vipLayout.setVisibility(View.GONE);
			userInfoLayout.setVisibility(View.GONE);
			vipImageView.setVisibility(View.GONE);
			
			mAvatarImgv.setImageResource(R.drawable.kk_head_avatar_nosex);
            mAccountTv.setText(String.valueOf(0));
			topUpRecordLayout.setVisibility(View.GONE);

			// The video container is hidden here too, so a logout render never leaves it showing.
			llVideos.setVisibility(View.GONE);
		} else {
			userInfoLayout.setVisibility(View.VISIBLE);
			topUpRecordLayout.setVisibility(View.VISIBLE);
			mIdTv.setText(String.valueOf(mUserInfo.getId()));
			// Clears whatever image is set before the loader below fills the avatar.
			mAvatarImgv.setImageResource(0);
			// The avatar is requested at tileSize for both width and height, from a head URL built
			// from headimg, the id and "B"; the nickname is also passed to the loader.
			ImageUtil.loadImageByUrlTextUser(getContext(), mUserInfo.getNickname(), mUserInfo.getNickname(), tileSize, tileSize, mAvatarImgv, ImageUtil.headForTextImage(getContext(),mUserInfo.getHeadimg(),mUserInfo.getId(),"B"));
			
			ImageUtil.loadImageByUrl(mLevelImgv, ImageUtil.userLvl(getContext(), mUserInfo.getLevel()));
			// Example: a user at level 5 shows the icons for 5 and 6; the room-level pair below
			// works the same way.
			ImageUtil.loadImageByUrl(mLevelImgv2, ImageUtil.userLvl(getContext(), mUserInfo.getLevel() + 1));
			ImageUtil.loadImageByUrl(mRoomLevelImgv, ImageUtil.talentLvl(getContext(), mUserInfo.getRoomlevel()));


			ImageUtil.loadImageByUrl(mRoomLevelImgv2, ImageUtil.talentLvl(getContext(), mUserInfo.getRoomlevel() + 1));
			
			mUserName.setText(mUserInfo.getNickname());
			mAccountTv.setText(String.valueOf(mUserInfo.getMoney()));
			mSignInTv.setVisibility(View.GONE);
			mNameLayout.setVisibility(View.VISIBLE);

			loadLevelInfo();

			// Vip values 1 and 2 both show the badge, and any other value hides it; comparing from
			// the constant side also sends a null value to the else branch.
			if (Integer.valueOf(1).equals(mUserInfo.getVip())) {
				vipImageView.setVisibility(View.VISIBLE);
			} else if (Integer.valueOf(2).equals(mUserInfo.getVip())) {
				vipImageView.setVisibility(View.VISIBLE);
			} else {
				vipImageView.setVisibility(View.GONE);
			}
			
			// talent
			if (Integer.valueOf(1).equals(mUserInfo.getStatus())) {
				mTalentLayout.setVisibility(View.VISIBLE);
			} else {
				mTalentLayout.setVisibility(View.GONE);
			}
			// Received shows roomexper and sent shows experience, the same two values
			// loadLevelInfo divides to fill the two bars.
			receivedTkTv.setText(String.valueOf(mUserInfo.getRoomexper()));
			sentTkTv.setText(String.valueOf(mUserInfo.getExperience()));
			
			// The three loaders run independently and may finish in any order; each touches only
			// its own section.
			loadAlbum();
			loadVIPs();
			loadMoments();
		}
	}
	
	/**
	 * One handler serves every listed view id and branches on the tapped id.
	 */
	@OnClick({ R.id.me_img_head_imgv, R.id.button_task, R.id.me_faq, R.id.me_settings, R.id.me_tv_login_name_layout,
			R.id.me_tv_signin, R.id.button_cashout, R.id.button_topup, R.id.button_store,R.id.me_top_up_record,R.id.userinfo_album_llay, R.id.clickMoments })
	public void onClicks(View view) {
		// Re-reading the saved login makes each tap reflect the current state, even before the
		// server check returns.
		mUserInfo = SPUtil.getUserLoginInfo(getActivity());

		switch (view.getId()) {
		// avatar
		case R.id.me_img_head_imgv:
			if (mUserInfo == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}

			Intent pIt = new Intent(getActivity(), ProfileActivity.class);
			// The whole UserInfo travels as an extra under "intent_extra_userinfo"; the moments
			// case below uses the same key.
			pIt.putExtra("intent_extra_userinfo", mUserInfo);
			startActivity(pIt);
			break;

		// faq
		case R.id.me_faq:
			Intent faqIt = new Intent(getActivity(), WebViewActivity.class);
			faqIt.putExtra("title", "FAQ");
			// The host comes from the system property "priralix.host", with a fixed fallback when
			// it is unset.
			faqIt.putExtra("url", "http://" + System.getProperty("priralix.host", "203.0.113.10") + "/touch/faq.html");
			startActivity(faqIt);
			break;

		// settings
		case R.id.me_settings:
			startActivity(new Intent(getActivity(),  SettingsActivity.class));
			break;

		// UserName
		case R.id.me_tv_login_name_layout:
			// This row is visible only in the logged-in branch of loadUserInfo, so no login check
			// is made here.
			Intent it = new Intent(getActivity(), ProfileActivity.class);
			it.putExtra("intent_extra_userinfo", mUserInfo);
			startActivity(it);
			break;

		// Login
		case R.id.me_tv_signin:
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;

		// Top up record
		case R.id.me_top_up_record:
			startActivity(new Intent(getContext(), TransactionRecordActivity.class));
			break;

		// cashout
		case R.id.button_cashout:
			// Logged in opens cash-out; otherwise the login screen opens. The return and the break
			// end the handler the same way.
			if (mUserInfo != null) {
				startActivity(new Intent(getActivity(), CashOutActivity.class));
				return;
			}
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;

		// topup
		case R.id.button_topup:
			if (mUserInfo != null) {
				PaymentUtil.payment(getActivity());
				return;
			}
			startActivity(new Intent(getActivity(), LoginActivity.class));
			break;

		// shop
		case R.id.button_store:
			if (mUserInfo == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}

			// The store screen is reused when a fragment tagged "store" exists and is put back
			// with replace; otherwise a new one is added under that tag.
			FragmentManager fragmentManager = getFragmentManager();
			Fragment oldFragment = fragmentManager.findFragmentByTag("store");
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (oldFragment == null) {
				fragmentTransaction.add(R.id.main_container, new StoreFragment(), "store");
			} else {
				fragmentTransaction.replace(R.id.main_container, oldFragment);
			}
			// commit schedules the transaction; the swap happens on a later pass of the main
			// thread, not during this call.
			fragmentTransaction.commit();
			break;
		// task
		case R.id.button_task:
			if (mUserInfo == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			// it was declared in the user-name case. Switch cases share one scope, so here it is
			// only assigned.
			it = new Intent(getActivity(), TaskActivity.class);
			startActivity(it);
			break;
		// album
		case R.id.userinfo_album_llay:
			// Builds a full URL with "D" for each album entry, in list order, the same list
			// clickAlbum builds.
			ArrayList<String> images = new ArrayList<>();
			for (AlbumInfo a : mAlbumInfos) {
				images.add(ImageUtil.album(getContext(), a.getResource(), mUserInfo.getId(), "D"));
			}
			Intent aIt = new Intent(getContext(), AlbumActivity.class);
			aIt.putStringArrayListExtra("intent_extra_image_uris", images);
			startActivity(aIt);
			break;
		// moments
		case R.id.clickMoments:
			 Intent mIt = new Intent(getContext(), MomentsActivity.class);
			 mIt.putExtra("intent_extra_userinfo", mUserInfo);
			 startActivity(mIt);
			break;
		default:
			break;
		}
	}
	
	// get Levels
	private void loadLevelInfo() {
		// Fetches the level table and fills both progress bars with the user's share of the
		// experience needed for the next level. Type 1 entries feed the user bar and type 2
		// entries feed the talent bar.
		HttpApi.getInstance().getService().queryLevel().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<LevelInfo>>>() {
					@Override
					public void call(QueryResp<List<LevelInfo>> resp) {
						if (getActivity() == null || !ProfileFragment.this.isAdded()) {
							return;
						}

						// A failed or empty table, or a user who logged out meanwhile, leaves both
						// bars as they were.
						if (!resp.isSucc() || null == resp.getRecord() || resp.getRecord().isEmpty() || mUserInfo == null) {
							return;
						}
						for (LevelInfo levelInfo : resp.getRecord()) {
							if (levelInfo.getLevel() == mUserInfo.getLevel() + 1 && levelInfo.getType() == 1) {
								// Float division keeps the fraction. Example: experience 150
								// against a next-level need of 600 gives 0.25, so the bar is set
								// to 25; an int cast truncates any remainder, so 0.257 becomes 25.
								float progress = (float) mUserInfo.getExperience() / (float) levelInfo.getExperience();
								// update User Level
								mUserLvlBar.setProgress((int) (progress * 100));
							}
							if (levelInfo.getLevel() == mUserInfo.getRoomlevel() + 1 && levelInfo.getType() == 2) {
								float progress = (float) mUserInfo.getRoomexper() / (float) levelInfo.getExperience();
								// update Talent Level
								mRoomLvlBar.setProgress((int) (progress * 100));
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
					}
				});
	}

	// to Album
	public void clickAlbum(View view) {
		// Reads the saved login for the id used in each picture URL, then opens the album viewer
		// with every picture, not only the tapped one.
		mUserInfo = SPUtil.getUserLoginInfo(getContext());
		ArrayList<String> images = new ArrayList<>();
		for (AlbumInfo a : mAlbumInfos) {
			images.add(ImageUtil.album(getContext(), a.getResource(), mUserInfo.getId(), "D"));
		}
		Intent it = new Intent(getContext(), AlbumActivity.class);
		it.putStringArrayListExtra("intent_extra_image_uris", images);
		startActivity(it);
	}
	
	// udpate Album Component
	private void showAlbumInfo() {
		// The strip is rebuilt from scratch on every call, after both load and delete, so removed
		// pictures disappear and indexes restart at 0.
		mAlbum.removeAllViews();
		albumLayout.setVisibility(View.VISIBLE);
		// getDimension returns pixels as a float; the int cast drops any fraction.
		final int albumItemHeight = (int) getResources().getDimension(R.dimen.dimen_90);
		final int albumItemWidth = (int) getResources().getDimension(R.dimen.dimen_120);
		// display pic item in album
		for (int i = 0; i < mAlbumInfos.size(); i++) {
			AlbumInfo albumInfo = mAlbumInfos.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// remember the item position for the delete dialog
			TagHelper.setTag(imageView, 10, i);
			// detemine item length
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(albumItemWidth, albumItemHeight);
			// interval
			if (i != 0) {
				// Margins are in raw pixels, so the 20 gap is not scaled for screen density.
				params.leftMargin = 20;
			}
			mAlbum.addView(imageView, params);
			mUserInfo = SPUtil.getUserLoginInfo(getContext());

			// Thumbnails use the "B" form of the album URL, while the viewer gets the "D" form.
			ImageUtil.loadImageByUrl(imageView, ImageUtil.album(getContext(),albumInfo.getResource(), mUserInfo.getId(),"B"));

			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// Reads back the position stored under the same key 10 when the view was
					// built; it still matches mAlbumInfos because every change to that list
					// rebuilds the strip.
					deleteIndex = (Integer) TagHelper.getTag(view, 10);
					mAlertDialog.show();
					// Returning true uses up the long press, so the tap handler doesn't also run
					// when the finger lifts.
					return true;
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Any thumbnail tap opens the whole album through clickAlbum.
					clickAlbum(mAlbum);
				}
			});
		}

		ImageView addImgv = new ImageView(getContext());
		addImgv.setScaleType(ImageView.ScaleType.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(albumItemWidth, albumItemHeight);
		// interval
		params.rightMargin = 20;

		addImgv.setImageResource(R.mipmap.ty_add_pic);

		addImgv.setBackgroundResource(R.drawable.add_button_bg);
		// Inserted at index 0, so the add tile sits before all thumbnails; its right margin is the
		// gap to the first thumbnail, which has no left margin.
		mAlbum.addView(addImgv, 0, params);
		addImgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Single selection with the camera allowed and no cropping; the last selection is
				// passed back in, and request code 1 is the one onActivityResult handles.
				MultiImageSelector selector = MultiImageSelector.create();
				selector.showCamera(true);
				selector.crop(false);
				selector.single();
				selector.origin(mSelectPath);
				selector.start(ProfileFragment.this, 1);
			}
		});
	}
	
	// Album Component Pictures
	private void loadAlbum() {
		mUserInfo = SPUtil.getUserLoginInfo(getContext());
		// Returns early when logged out, leaving the album section as loadUserInfo set it.
		if (mUserInfo == null) {
			return;

		}
		HttpApi.getInstance().getService().queryAlbum(2, 0, 10, mUserInfo.getId()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<AlbumInfo>>>() {
					@Override
					public void call(QueryResp<List<AlbumInfo>> resp) {
						if (getActivity() == null || !ProfileFragment.this.isAdded()) {
							return;
						}

						// A failed reply keeps the current list and strip.
						if (!resp.isSucc()) {
							return;
						}
						// A successful reply replaces the list; a null or empty record still shows
						// the section, holding only the add tile.
						mAlbumInfos.clear();
						if (null != resp.getRecord() && !resp.getRecord().isEmpty()) {
							mAlbumInfos.addAll(resp.getRecord());
						}
						showAlbumInfo();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
					}
				});
	}
	
	// remove Album Picture
	private void deleAlbum(final int deleIndex) {
		GAUtil.sendEvents(getActivity().getApplication(), Category.Delete_Album, Action.CLICK);
		
		mProgressDialog.setMessage("delete...");
		mProgressDialog.show();
		
		// The server id is looked up by position when the request is made, using the index the
		// dialog received.
		HttpApi.getInstance().getService().deleteAlbum(mAlbumInfos.get(deleIndex).getId()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResp>() {
					@Override
					public void call(BaseResp resp) {
						if (getActivity() == null || !ProfileFragment.this.isAdded()) {
							return;
						}


						// Closes the progress dialog before the outcome is handled.
						mProgressDialog.cancel();
						if (resp.isSucc()) {
							GAUtil.sendEvents(getActivity().getApplication(), Category.Delete_Album, Action.SUCCESS);
						
							// deleIndex is an int, so remove drops the entry at that position, not
							// a matching object. The strip is rebuilt and loadMoments refreshes
							// the latest moment.
							mAlbumInfos.remove(deleIndex);
							showAlbumInfo();
							
							loadMoments();
						} else {
							// An expired session sends the user to login; other failures show the
							// server's message.
							if (resp.isSessionExpired()) {
								GAUtil.sendEvents(getActivity().getApplication(), Category.Delete_Album, Action.SESSION_EXPIRED);
								startActivity(new Intent(getContext(), LoginActivity.class));
							} else {
								GAUtil.sendEvents(getActivity().getApplication(), Category.Delete_Album, Action.SESSION_EXPIRED);
								ToastHelper.showToast(getContext(), resp.getReturnMsg());
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
						mProgressDialog.dismiss();
						ToastHelper.showToast(getContext(), "Network error!");
					}
				});
	}
	
	// get Moment
	private void loadMoments() {
		// Only the first returned moment is shown. A failed or empty reply leaves the section as
		// it was, which stays hidden unless an earlier call showed it.
		HttpApi.getInstance().getService().queryMoment(2, 0, 1, mUserInfo.getId()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<QueryResp<List<MomentInfo>>>() {
					@Override
					public void call(QueryResp<List<MomentInfo>> resp) {
						if (getActivity() == null || !ProfileFragment.this.isAdded()) {
							return;
						}

						if (resp.isSucc() && null != resp.getRecord() && !resp.getRecord().isEmpty()) {
							MomentInfo m = resp.getRecord().get(0);
							// get first Picture
							ImageUtil.loadImageByUrl(mMomentImgv,ImageUtil.album(getContext(), m.getResource(),mUserInfo.getId(),"B"));
							
							// get detail
							EmotionView.setEditText(getContext(), mMomentDetailTv, m.getDetail());
							// Concatenating with "" turns the reply count into text.
							mReplyCountTv.setText("" + m.getReplynum());
							// show layout
							momentsLayout.setVisibility(View.VISIBLE);
							// A moment with a blank resource shows its text without a picture.
							if (StringUtils.isBlank(m.getResource())) {
								mMomentImgv.setVisibility(View.GONE);
							} else {
								mMomentImgv.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.e("", throwable);
					}
				});
	}
	
	// load MyVip from server
	private void loadVIPs() {
		// Does nothing when logged out; the section then stays hidden.
		if (mUserInfo != null) {
			HttpApi.getInstance().getService().queryOrderedVIP(-1, "VIP", mUserInfo.getId())
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<QueryResp<List<UserOrderedInfo<UserVIPInfo>>>>() {
						@Override
						public void call(QueryResp<List<UserOrderedInfo<UserVIPInfo>>> resp) {
							if (getActivity() == null || !ProfileFragment.this.isAdded()) {
								return;
							}
							if (resp.isSucc()) {
								mVIPInfos.clear();
								if (resp.getRecord() != null && !resp.getRecord().isEmpty()
										&& resp.getRecord().get(0).getItemList() != null) {
									// Only the item list of the first ordered record is shown; a
									// null list leaves mVIPInfos empty.
									mVIPInfos.addAll(resp.getRecord().get(0).getItemList());
								}
								mVIPAdapter.notifyDataSetChanged();
								// The section shows only with at least one VIP item, and setHeight
								// sizes the list to fit all rows.
								if (mVIPInfos.size() > 0) {
									vipLayout.setVisibility(View.VISIBLE);
									
									setHeight(mVIPLv);
								} else {
									vipLayout.setVisibility(View.GONE);
								}
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {
							Logger.e("", throwable);
						}
					});
		}
	}
	
	
	/**
	 * 
	 * ListView Height   init setHeight(listview);
	 *
	 */
	private void setHeight(ListView listView){
		// Sums the measured height of every row plus one divider between each pair of rows.
		// Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. It is called
		// only when the list has rows, so count - 1 is never negative here.
		if(listView != null){
			ListAdapter adapter = listView.getAdapter();
			if(adapter != null){
				int heightSum = 0;
				for(int i = 0; i < adapter.getCount(); i++){
					// A null convertView makes the adapter build a fresh row, used only for
					// measuring.
					View view = adapter.getView(i, null, listView);
					// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
					// height.
					view.measure(0, 0);
					heightSum += view.getMeasuredHeight();
				}
				
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = heightSum + (listView.getDividerHeight() * (adapter.getCount() - 1));
				
				listView.setLayoutParams(params);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				mSelectPath = data.getStringArrayListExtra("select_result");
				Logger.d("onActivityResult... mSelectPath: " + mSelectPath);
				// Only the first chosen path is used, and only when it is not blank.
				if(mSelectPath != null && !mSelectPath.isEmpty() && StringUtils.isNotBlank(mSelectPath.get(0))){
					GAUtil.sendEvents(getActivity().getApplication(), Category.Add_Album, Action.CLICK);
					imgFile = new File(mSelectPath.get(0));
					
					// Compression runs on the IO thread. On success the compressed file replaces
					// imgFile and the upload starts; on failure a toast is shown and nothing is
					// uploaded.
					Compressor.getDefault(getContext()).compressToFileAsObservable(imgFile)
						.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<File>() {

								@Override
								public void call(File file) {
									Logger.d("compressed picture: " + file.getAbsolutePath());
									imgFile = file;
									uploadAlbum();
								}
							}, new Action1<Throwable>() {

								@Override
								public void call(Throwable throwable) {
									Logger.e("compress file error", throwable);
									ToastHelper.showToast(getContext(), "System error, please try again later!");
								}
								
							});
				}
				break;
		default:
			break;
			}
		}
	}
	
	// upload Album map
	private void uploadAlbum(){
		// The dialog stays up through upload and add-album; the failure paths dismiss it and
		// addAlbum's reply cancels it.
		mProgressDialog.setMessage("Uploading...");
		mProgressDialog.show();
		// The file is sent as the multipart form field "file" under its own name.
		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
		
		HttpApi.getInstance().getUploadService().uploadFile(body).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<SimpResp<String>>() {
							@Override
							public void call(SimpResp<String> resp) {
								if (getActivity() == null || !ProfileFragment.this.isAdded()) {
									return;
								}
								
		                        // On success the returned String record is passed to addAlbum as
		                        // the file name.
		                        if(resp.isSucc()){
		                        	mProgressDialog.setMessage("Adding album...");
		                        	addAlbum(resp.getRecord());
		                        } else {
		                        	mProgressDialog.dismiss();
		                        	ToastHelper.showToast(getContext(), resp.getReturnMsg());
		                        }
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Logger.e("", throwable);
								if (getActivity() == null || !ProfileFragment.this.isAdded()) {
									return;
								}
								mProgressDialog.dismiss();
								ToastHelper.showToast(getContext(), "Network error!");
							}
						});
	}
	
	// update Server Album
	private void addAlbum(String fileName){
		HttpApi.getInstance().getService().addAlbum(fileName).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<BaseResp>() {
							@Override
							public void call(BaseResp resp) {
								if (getActivity() == null || !ProfileFragment.this.isAdded()) {
									return;
								}
								
								mProgressDialog.cancel();
								if (resp.isSucc()) {
									GAUtil.sendEvents(getActivity().getApplication(), Category.Add_Album, Action.SUCCESS);
									
									// The album and latest moment are reloaded from the server
									// instead of being updated locally.
									loadAlbum();
									loadMoments();
								} else {
									if (resp.isSessionExpired()) {
										GAUtil.sendEvents(getActivity().getApplication(), Category.Add_Album, Action.SESSION_EXPIRED);
										startActivity(new Intent(getContext(), LoginActivity.class));
									} else {
										ToastHelper.showToast(getContext(), resp.getReturnMsg());
									}
								}
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								Logger.e("", throwable);
								if (getActivity() == null || !ProfileFragment.this.isAdded()) {
									return;
								}
								mProgressDialog.dismiss();
								ToastHelper.showToast(getContext(), "Network error!");
							}
						});
	}

	//Profile switch login-logout
	public void loadVideoFragment(){
	    // Re-reads the saved login. In onResume this runs just after the server's user was saved
	    // and checked for null, so getId has a user to read.
	    mUserInfo = SPUtil.getUserLoginInfo(getActivity());

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.beginTransaction();
        VideoProfileFragment videoFragment = new VideoProfileFragment();

        Bundle bundle = new Bundle();
        // The child receives the user id under "intent_extra_userid".
        bundle.putInt("intent_extra_userid", mUserInfo.getId());
        videoFragment.setArguments(bundle);

        // The child manager ties the video child to this fragment; the tag "first" is the one
        // removeVideoFragment looks up.
        ft.replace(R.id.llVideos, videoFragment, "first");
        ft.commit();
    }

    private void removeVideoFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment old = fm.findFragmentByTag("first");
        // Nothing is done when no video child was ever added.
        if (old != null) {
            fm.beginTransaction().remove(old).commit();
        }
    }
}
