/*
 * Shows the logged-in user's profile and lets them edit it: nickname, email, sex and area through
 * other activities started for a result, birthday through a wheel date picker dialog, and avatar
 * and room poster through an image selector. Results come back in onActivityResult, which updates
 * the shared mUserInfo, the matching view and usually the stored login info. An image edit runs as
 * a chain: compress the picked file, upload it, send the returned file name to the avatar or
 * poster endpoint, then re-query the user and redraw both images, with one progress dialog kept
 * open across the steps. Leaving through the navigation back button or the back key returns the
 * current mUserInfo as the activity result.
 */
package com.renvonor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.galmeto.priralix.R;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.TalentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.ui.widget.wheel.ScreenInfo;
import com.renvonor.ui.widget.wheel.WheelMain;
import com.renvonor.util.Compressor;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfileActivity extends BaseActivity {
    /**
     * Shared by onCreate and updateBirthday. The millisecond birthday is formatted into the label
     * with it, and the string sent to the server is parsed back to milliseconds with it, so both
     * directions use the same yyyy-MM-dd pattern.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The view fields below are filled by ProfileActivity_ViewBinding from the layout ids and set
     * back to null when it unbinds.
     */
    @BindView(R.id.profile_nav_bar)
    NavigationBar mNbar;
    @BindView(R.id.profile_poster_ll)
    LinearLayout mPosterLayout;
    @BindView(R.id.profile_poster)
    CircleImageView mPosterIv;
    @BindView(R.id.profile_avatarimgv)
    CircleImageView mAvatarImgv;
    @BindView(R.id.profile_nickname)
    TextView mNickNameTv;
    @BindView(R.id.profile_sex)
    ImageView mSexImgv;
    @BindView(R.id.profile_area)
    TextView mAreaTv;
    @BindView(R.id.profile_birthday)
    TextView mBirthDayTv;
    @BindView(R.id.profile_email)
    TextView mEmailTv;

    /**
     * Pixel size of the letter tile; onCreate uses it for both the width and the height of the
     * avatar placeholder.
     */
    @BindDimen(R.dimen.letter_tile_size)
    int tileSize;

    /**
     * Working copy of the logged-in user. Every edit path changes or replaces it, and both back
     * paths return it as the result extra "intent_extra_userinfo".
     */
    private UserInfo mUserInfo;
    /**
     * Last list returned by the image picker. It is handed back to the selector as its origin
     * list, and the avatar and poster pickers share it.
     */
    private ArrayList<String> mSelectPath;
    /**
     * One dialog is shared across chained requests: each step changes its message, and only the
     * last step or a failure dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Path of the picked image, replaced by its compressed copy before upload; updateAvatar also
     * decodes it to read the pixel size.
     */
    private File imgFile;
    /**
     * Kept in a field so that the confirm listener reads the picker built by the same
     * clickBirthday call.
     */
    private WheelMain wheelMain;
    private String birthday;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_profile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without stored login info nothing can be shown, so the screen opens login and closes
        // itself; every other method reads mUserInfo assuming it was set here.
        mUserInfo = SPUtil.getUserLoginInfo(this);
        if(mUserInfo == null) {
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            finish();
        } else {
            // The dialog is created only in the logged-in branch, which is why onDestroy checks it
            // for null.
            mProgressDialog = new ProgressDialog(this);
            mNbar.titleTv.setText(getString(R.string.me_edit_profile));
            mNbar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
            mNbar.backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns the possibly edited user info to the caller before closing, the same
                    // as onKeyDown does for the back key.
                    Intent it = new Intent();
                    it.putExtra("intent_extra_userinfo", mUserInfo);
                    setResult(RESULT_OK, it);
                    finish();
                }
            });
            // The avatar is drawn from the head image URL, with the nickname passed for the text
            // tile and a square of tileSize pixels.
            ImageUtil.loadImageByUrlTextUser(getApplicationContext(),mUserInfo.getNickname(), mUserInfo.getNickname(), tileSize, tileSize, mAvatarImgv,
                    ImageUtil.headForTextImage(this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));
            // getBirthday holds milliseconds; formatting gives yyyy-MM-dd text in the device's
            // time zone.
            birthday = dateFormat.format(new Date(mUserInfo.getBirthday()));
            mNickNameTv.setText(mUserInfo.getNickname());
            mBirthDayTv.setText(birthday);
            mEmailTv.setText(mUserInfo.getEmail());
            // Comparing with Integer.valueOf(...).equals tolerates a null sex: 2 picks the man
            // icon, 1 the women icon, and any other value leaves the icon set in the layout.
            if(Integer.valueOf(2).equals(mUserInfo.getSex())) {
                mSexImgv.setImageResource(R.mipmap.kk_sex_icon_man);
            } else if(Integer.valueOf(1).equals(mUserInfo.getSex())) {
                mSexImgv.setImageResource(R.mipmap.kk_sex_icon_women);
            }
            // Status 1 shows the poster row and loads the room image; with any other status the
            // row keeps the visibility set in the layout.
            if(Integer.valueOf(1).equals(mUserInfo.getStatus())) {
                mPosterLayout.setVisibility(View.VISIBLE);
                ImageUtil.loadImageByUrl(mPosterIv, ImageUtil.talent(this, mUserInfo.getRoomimg(), mUserInfo.getId(), "A"));
            }

            mAreaTv.setText(mUserInfo.getAreaName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate took the login branch, since the dialog was never created then.
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void clickBirthday(View view) {
        //Setting dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent because the AlertDialog hosts the view.
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(ProfileActivity.this);
        wheelMain = new WheelMain(timepickerview);
        // The picker is given the screen height before it is initialised.
        wheelMain.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        // The wheels start at the stored birthday. Calendar.MONTH counts from zero, so one is
        // added: a June date gives MONTH 5, and the wheel starts at 6.
        calendar.setTime(new Date(mUserInfo.getBirthday()));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(this)
                .setTitle("Choose the date: ")
                .setView(timepickerview)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    // Sends the picker's current value straight to the server through
                    // updateBirthday.
                    public void onClick(DialogInterface dialog, int which) {
                        //Update date
                        updateBirthday(wheelMain.getTime());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public void clickEmail(View view) {
        // Request code 6 is handled in onActivityResult, which reads the "email" extra back.
        Intent it = new Intent(this, EditEmailActivity.class);
        it.putExtra("email", mUserInfo.getEmail());
        startActivityForResult(it, 6);
    }

    public void clickArea(View view) {
        // Request code 7 comes back with an "area" extra that onActivityResult shows in mAreaTv.
        Intent it = new Intent(this, ChooseCityActivity.class);
        startActivityForResult(it, 7);
    }

    public void clickSex(View view) {
        // Request code 8 comes back with a "sex" int extra; when the extra is missing,
        // onActivityResult reads 1.
        Intent it = new Intent(this, ChooseSexActivity.class);
        it.putExtra("sex", mUserInfo.getSex());
        startActivityForResult(it, 8);
    }

    public void clickNickName(View view) {
        // Request code 9 comes back with a "name" extra that replaces the nickname.
        Intent it = new Intent(this, EditNameActivity.class);
        it.putExtra("name", mUserInfo.getNickname());
        startActivityForResult(it, 9);
    }

    public void clickAvatar(View view) {
        // Set up for one cropped image with a camera option; request code 1 makes onActivityResult
        // run the avatar chain.
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.crop(true);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(ProfileActivity.this, 1);
    }

    public void clickPoster(View view) {
        // Same picker setup as clickAvatar, but request code 23 routes the result into the poster
        // chain.
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        selector.crop(true);
        selector.single();
        selector.origin(mSelectPath);
        selector.start(ProfileActivity.this, 23);
    }

    /**
     * Sends only the birthday, with the other four arguments null. On success it parses that same
     * string back into milliseconds for mUserInfo, saves the login info and updates the label. The
     * subscription is held in compositeSubscription.
     */
    public void updateBirthday(final String birthday) {
        mProgressDialog.show();
        compositeSubscription.add(
                HttpApi.getInstance().getService().changeUserInfo(null, null, null, null, birthday)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BaseResp>() {
                            @Override
                            public void call(BaseResp resp) {
                                mProgressDialog.dismiss();
                                if(resp.isSucc()) {
                                    // Starts as the current time, so if parsing fails, the error
                                    // is logged and that time is stored rather than a null date.
                                    Date tDate = new Date();
                                    try {
                                        tDate = dateFormat.parse(birthday);
                                    } catch(ParseException e) {
                                        Logger.e("", e);
                                    }
                                    mUserInfo.setBirthday(tDate.getTime());
                                    SPUtil.saveUserLoginInfo(ProfileActivity.this, mUserInfo);
                                    mBirthDayTv.setText(birthday);
                                    ToastHelper.showToast(ProfileActivity.this, "DOB Changed");
                                } else {
                                    ToastHelper.showToast(ProfileActivity.this, resp.getReturnMsg());
                                    // An expired session opens login on top of this screen without
                                    // finishing it.
                                    if(resp.isSessionExpired()) {
                                        Intent it = new Intent(ProfileActivity.this, LoginActivity.class);
                                        startActivity(it);
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.dismiss();
                                ToastHelper.showToast(ProfileActivity.this, "Network error!");
                            }
                        })
        );
    }

    /**
     * First network step of the avatar chain, and it needs imgFile set. The file is posted as the
     * multipart part "file". On success the dialog stays open with a new message, and the returned
     * record, the uploaded file name, goes to updateAvatar; on failure the dialog is dismissed and
     * the message is shown.
     */
    private void uploadHeadFile() {
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.show();

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
        compositeSubscription.add(
                HttpApi.getInstance().getUploadService().uploadFile(body)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SimpResp<String>>() {
                            @Override
                            public void call(SimpResp<String> resp) {
                                if(resp.isSucc()) {
                                    mProgressDialog.setMessage("Updating...");
                                    updateAvatar(resp.getRecord());
                                } else {
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(ProfileActivity.this, resp.getReturnMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.dismiss();
                                ToastHelper.showToast(ProfileActivity.this, "Network error!");
                            }
                        })
        );
    }

    /**
     * Same upload as uploadHeadFile, but a successful upload continues to editPoster with the
     * returned file name.
     */
    private void uploadPoster() {
        mProgressDialog.setMessage("Uploading...");
        mProgressDialog.show();

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imgFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", imgFile.getName(), requestFile);
        compositeSubscription.add(
                HttpApi.getInstance().getUploadService().uploadFile(body)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<SimpResp<String>>() {
                            @Override
                            public void call(SimpResp<String> resp) {
                                if(resp.isSucc()) {
                                    mProgressDialog.setMessage("Changing room poster...");
                                    editPoster(resp.getRecord());
                                } else {
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(ProfileActivity.this, resp.getReturnMsg());
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.dismiss();
                                ToastHelper.showToast(ProfileActivity.this, "Network error!");
                            }
                        })
        );
    }

    /**
     * Points the room poster at the uploaded file name. Success leaves the dialog open for
     * getUserInfo, which dismisses it; failure dismisses it here.
     */
    private void editPoster(String fileName) {
        compositeSubscription.add(
                HttpApi.getInstance().getService().changeRoomPoster(fileName)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<BaseResp>() {
                            @Override
                            public void call(BaseResp resp) {
                                if(resp.isSucc()) {
                                    mProgressDialog.setMessage("Refreshing...");
                                    getUserInfo();
                                } else {
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(ProfileActivity.this, resp.getReturnMsg());
                                    if(resp.isSessionExpired()) {
                                        Intent it = new Intent(ProfileActivity.this, LoginActivity.class);
                                        startActivity(it);
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.dismiss();
                                ToastHelper.showToast(ProfileActivity.this, "Network error!");
                            }
                        })
        );
    }

    /**
     * Decodes imgFile only to read its pixel size, then sends the uploaded name with origin 0,0
     * and the width and height twice. For example, an 800x600 image sends 0, 0, 800, 600, 800,
     * 600.
     */
    private void updateAvatar(String fileName) {
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.fromFile(imgFile);
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            compositeSubscription.add(
                    HttpApi.getInstance().getService().changeAvatar(fileName, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight())
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResp>() {
                                @Override
                                public void call(BaseResp resp) {
                                    if(resp.isSucc()) {
                                        mProgressDialog.setMessage("Refreshing...");
                                        getUserInfo();
                                    } else {
                                        mProgressDialog.dismiss();
                                        ToastHelper.showToast(ProfileActivity.this, resp.getReturnMsg());
                                        if(resp.isSessionExpired()) {
                                            Intent it = new Intent(ProfileActivity.this, LoginActivity.class);
                                            startActivity(it);
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    Logger.e("", throwable);
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(ProfileActivity.this, "Network error!");
                                }
                            })
            );
        } catch (IOException e) {
            // A failed decode ends the chain here, so the dialog is dismissed and no request is
            // sent.
            Logger.e("", e);
            mProgressDialog.dismiss();
            ToastHelper.showToast(this, "System error, please try again later!");
        } finally {
            // The width and height are read while the call's arguments are built, before this
            // block runs, so the bitmap can be recycled at once.
            if(bitmap != null) {
                bitmap.recycle();
            }
        }

    }

    /**
     * Last step of both image chains. It dismisses the dialog, replaces mUserInfo with the first
     * returned record and reloads both images, so the screen shows whatever the server now stores.
     */
    private void getUserInfo() {
        compositeSubscription.add(
                HttpApi.getInstance().getService()
                        .queryUser(mUserInfo.getId())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<QueryResp<List<UserInfo>>>() {
                            @Override
                            public void call(QueryResp<List<UserInfo>> resp) {
                                mProgressDialog.dismiss();
                                if(resp.isSucc()) {
                                    mUserInfo = resp.getRecord().get(0);
                                    // Copies money from the stored login info into the fresh
                                    // record before saving, so the saved copy keeps the locally
                                    // held money value.
                                    int money = SPUtil.getUserLoginInfo(ProfileActivity.this).getMoney();
                                    mUserInfo.setMoney(money);
                                    SPUtil.saveUserLoginInfo(ProfileActivity.this, mUserInfo);
                                    // Both images are reloaded whichever one changed, since the
                                    // same refresh serves the avatar chain and the poster chain.
                                    ImageUtil.loadImageByUrl(mAvatarImgv, ImageUtil.head(ProfileActivity.this, mUserInfo.getHeadimg(), mUserInfo.getId(), "A"));

                                    ImageUtil.loadImageByUrl(mPosterIv, ImageUtil.talent(ProfileActivity.this, mUserInfo.getRoomimg(), mUserInfo.getId(), "A"));
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                mProgressDialog.dismiss();
                            }
                        })
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("requestCode=" + requestCode);
        // Only RESULT_OK is handled; a cancelled pick or edit leaves every field as it was.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Get the result list of select image paths
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    Logger.d("onActivityResult... mSelectPath: " + mSelectPath);
                    //Use the first selected picture
                    if(mSelectPath != null && !mSelectPath.isEmpty() && StringUtils.isNotBlank(mSelectPath.get(0))) {
                        imgFile = new File(mSelectPath.get(0));
                        // Compression runs on the io scheduler. The compressed file replaces
                        // imgFile before upload, so both the upload and the size read in
                        // updateAvatar use it.
                        Compressor.getDefault(this).compressToFileAsObservable(imgFile)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        Logger.d("compressed picture: " + file.getAbsolutePath());
                                        imgFile = file;
                                        uploadHeadFile();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("compress file error", throwable);
                                        ToastHelper.showToast(getApplicationContext(), "System error, please try again later!");
                                    }
                                });
                    }
                    break;
                case 23:
                    // Get the result list of select image paths
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    Logger.d("onActivityResult... mSelectPath: " + mSelectPath);
                    //Use the first selected picture
                    if(mSelectPath != null && !mSelectPath.isEmpty() && StringUtils.isNotBlank(mSelectPath.get(0))) {
                        imgFile = new File(mSelectPath.get(0));
                        Compressor.getDefault(this).compressToFileAsObservable(imgFile)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        Logger.d("compressed picture: " + file.getAbsolutePath());
                                        imgFile = file;
                                        uploadPoster();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("compress file error", throwable);
                                        ToastHelper.showToast(getApplicationContext(), "System error, please try again later!");
                                    }
                                });
                    }
                    break;
                case 6:
                    // Email and nickname are changed only locally here, then saved to the stored
                    // login info.
                    mUserInfo.setEmail(data.getStringExtra("email"));
                    mEmailTv.setText(mUserInfo.getEmail());
                    SPUtil.saveUserLoginInfo(this, mUserInfo);
                    break;
                case 7:
                    // The area name is shown; this branch does not call saveUserLoginInfo.
                    mUserInfo.setAreaName(data.getStringExtra("area"));
                    mAreaTv.setText(mUserInfo.getAreaName());
                    break;
                case 9:
                    mUserInfo.setNickname(data.getStringExtra("name"));
                    mNickNameTv.setText(mUserInfo.getNickname());
                    SPUtil.saveUserLoginInfo(this, mUserInfo);
                    break;
                case 8:
                    // Any value other than 2, including the default 1, shows the women icon here,
                    // whereas onCreate leaves the icon unchanged for values other than 1 and 2.
                    mUserInfo.setSex(data.getIntExtra("sex", 1));
                    if(mUserInfo.getSex() == 2) {
                        mSexImgv.setImageResource(R.mipmap.kk_sex_icon_man);
                    } else {
                        mSexImgv.setImageResource(R.mipmap.kk_sex_icon_women);
                    }
                    SPUtil.saveUserLoginInfo(this, mUserInfo);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the user info in the same way as the navigation back button.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent it = new Intent();
            it.putExtra("intent_extra_userinfo", mUserInfo);
            setResult(RESULT_OK, it);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen name "Profile" through GAUtil on every resume.
        GAUtil.sendScreen(getApplication(), "Profile");
    }

    /***
     * Check is or not talent
     *
     * @param userId
     */
    private void queryTalent(Integer userId) {
        // Asks for talent info with a first argument of 2 and the given user id; if the first
        // record has status 1, it shows the poster row the same way the status check in onCreate
        // does.
        HttpApi.getInstance().getService().queryTalentInfo(2, userId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<TalentInfo>>>() {
                    @Override
                    public void call(QueryResp<List<TalentInfo>> resp) {
                        // Guards against a null or empty record list before reading the first
                        // entry.
                        if(resp.isSucc() && resp.getRecord() != null && !resp.getRecord().isEmpty()) {
                            if(resp.getRecord().get(0).getStatus() == 1) {
                                mPosterLayout.setVisibility(View.VISIBLE);
                                ImageUtil.loadImageByUrl(mPosterIv, ImageUtil.talent(ProfileActivity.this, mUserInfo.getRoomimg(), mUserInfo.getId(), "A"));
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        ToastHelper.showToast(getApplicationContext(), "Network error!");
                    }
                });
    }
}
