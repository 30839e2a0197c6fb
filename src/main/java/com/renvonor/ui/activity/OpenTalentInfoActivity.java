/*
 * Collects an application made of a phone number with a dial prefix, a name, an eight-character
 * number in the CNIC field, a photo and agreement to the terms, then submits it and moves on to
 * SMS verification. onCreate guesses the prefix from the network country and lets a country picker
 * replace it. The photo comes from an image selector, is compressed off the main thread and
 * previewed, and roomImgFile holds the file that verifyClick later encodes. verifyClick checks the
 * inputs in a fixed order, saves the phone number into the stored login info and calls
 * uploadTalentData, whose success opens SmsVerification and closes this screen.
 */
package com.renvonor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.mukesh.countrypicker.fragments.CountryPicker;
import com.mukesh.countrypicker.interfaces.CountryPickerListener;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.PrefixedEditText;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Compressor;
import com.renvonor.util.FileUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OpenTalentInfoActivity extends BaseActivity {

    /**
     * Extra key under which the normalised phone number is handed to the SMS verification screen.
     */
    public final String PHONE_NO_KEY = "phone_no";
    @BindView(R.id.talent_info_phone_no_et)
    PrefixedEditText phoneNoEt;  //电话号码
    @BindView(R.id.talent_info_name_et)
    EditText userNameEt;  //用户名
    @BindView(R.id.talent_info_user_image)
    ImageView roomImgIv;  //房间图片
    @BindView(R.id.talent_info_cnic_no_et)
    EditText cnicNoEt;
    @BindView(R.id.checkTerms)
    CheckBox checkTerms;
    @BindView(R.id.talent_info_verify_btn)
    Button verifyRV;
    @BindView(R.id.mainLayout)
    LinearLayout mainLayout;
    @BindView(R.id.etPrefix)
    EditText etPrefix;
    /**
     * Last result from the image selector, passed back to the selector through origin on the next
     * pick.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Points first at the selected file and then at its compressed copy once compression succeeds;
     * it is null until a photo is picked.
     */
    private File roomImgFile;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_talent_information_new;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(this);


        // The prefix text is "+" followed by the looked-up code, or just "+" when no entry
        // matched.
        etPrefix.setText("+" + GetCountryZipCode());

        verifyRV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyClick();
            }
        });

        // Picking a country overwrites the prefix with the picker's dial code as given; this code
        // adds no "+" to it.
        etPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {
                        etPrefix.setText(dialCode);
                        picker.dismiss();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode=" + requestCode);
        // Request code 1 is the one passed to the image selector in onClick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:  //选择照片
                    mSelectPath = data.getStringArrayListExtra("select_result");
                    Logger.d("onActivityResult... mSelectPath: " + mSelectPath);
                    if (mSelectPath != null && !mSelectPath.isEmpty()) {
                        roomImgFile = new File(mSelectPath.get(0));
                        // Compression runs on the io scheduler and the preview is drawn on the
                        // main thread. If compression fails, roomImgFile still holds the
                        // uncompressed selection, which is previewed and later uploaded instead.
                        Compressor.getDefault(this)
                                .compressToFileAsObservable(roomImgFile)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<File>() {
                                    @Override
                                    public void call(File file) {
                                        Logger.d("compressed picture: " + file.getAbsolutePath());
                                        roomImgFile = file;
                                        showRoomImg();
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger.e("compress file error", throwable);
                                        showRoomImg();
                                    }
                                });
                    }

                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Decodes the whole file into a bitmap through the content resolver. Read failures are only
     * logged and leave the previous image in place.
     */
    private void showRoomImg() {
        try {
            Uri uri = Uri.fromFile(roomImgFile);
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            roomImgIv.setImageBitmap(bitmap);
        } catch (IOException e) {
            Logger.e("", e);
        }
    }

    @OnClick({R.id.bPolicy, R.id.talent_info_select_avatar})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bPolicy:
                Intent it = new Intent(this, WebViewActivity.class);
                it.putExtra("title", "Terms and Conditions");
                it.putExtra("url", "http://" + System.getProperty("priralix.host", "203.0.113.10") + "/eua-kenya.html");
                startActivity(it);
                break;

            case R.id.talent_info_select_avatar:  //房间配图
                // Single-image mode with camera and cropping; the result returns to
                // onActivityResult with request code 1.
                MultiImageSelector selector = MultiImageSelector.create();
                selector.showCamera(true);
                selector.crop(true);
                selector.single();
                selector.origin(mSelectPath);
                selector.start(OpenTalentInfoActivity.this, 1);
                break;

            default:
                break;
        }
    }

    /**
     * The image arrives as a Base64 string. Every callback dismisses the progress dialog. Only
     * success continues to SMS verification with the phone number, and it finishes this activity
     * so Back does not return to the form. A failed response shows the server's message, and a
     * thrown error shows a generic network message.
     */
    private void uploadTalentData(String userName, String cnicNo, final String phoneNumber, String roomImg) {
        compositeSubscription.add(HttpApi.getInstance().getService().requestOpenTalent(
                userName, cnicNo, phoneNumber, roomImg
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override
                    public void call(BaseResp resp) {
                        if (resp.isSucc()) {
                            mProgressDialog.dismiss();

                            Intent smsIntent = new Intent(OpenTalentInfoActivity.this, SmsVerification.class);
                            smsIntent.putExtra(PHONE_NO_KEY, phoneNumber);
                            startActivity(smsIntent);
                            OpenTalentInfoActivity.this.finish();
                        } else {
                            mProgressDialog.dismiss();
                            showSnackBar(mainLayout, resp.getReturnMsg());
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.dismiss();
                        showSnackBar(mainLayout, "Network error!");
                    }
                }));

    }

    /**
     * Validation runs in this order: terms, image, phone, CNIC, name. The progress dialog is shown
     * once the terms box is ticked, and every failing branch dismisses it before reporting, so a
     * rejected form never leaves it open.
     */
    public void verifyClick() {
        if (!checkTerms.isChecked()) {
            showSnackBar(mainLayout, "Please agree to the terms and conditions");
        } else {
            mProgressDialog.show();
            mProgressDialog.setMessage("Please Wait...");
            mProgressDialog.setCancelable(false);

            String roomImgBase64 = FileUtil.fileToBase64(roomImgFile);
            if (StringUtils.isBlank(roomImgBase64)) {
                mProgressDialog.dismiss();
                showSnackBar(mainLayout, "Please select an image");
            } else {
                // Blank only when both the prefix and the number are blank, since they are joined
                // before the check.
                String startPhoneNo = etPrefix.getText().toString() + phoneNoEt.getText().toString();
                if (StringUtils.isBlank(startPhoneNo)) {
                    mProgressDialog.dismiss();
                    ToastHelper.showToast(this, "Please Enter Phone Number");
                } else {
                    // strip leading zeros
                    String regex = "^0*";

                    Pattern p = Pattern.compile(regex);
                    // Strips leading zeros only, so "0712345678" becomes "712345678". The zeros
                    // are stripped from the local number before the prefix is added.
                    final String globalPhoneNo = etPrefix.getText().toString() + p.matcher(phoneNoEt.getText().toString()).replaceAll("");
                    //check for normal or suspicious phone number
                    boolean isValidNumber = false;
                    // The length includes the prefix. For example, "+12" with "03456789" becomes
                    // "+123456789", which has ten characters and passes; eight characters or fewer
                    // are rejected.
                    if (globalPhoneNo.length() > 8)
                        isValidNumber = true;
                    if (!isValidNumber) {
                        mProgressDialog.dismiss();
                        phoneNoEt.setError("Please enter a valid number");
                    } else {
                        String cnicNo = cnicNoEt.getText().toString();
                        // Dashes are removed before counting, so "1234-5678" becomes "12345678"
                        // and meets the exact length of eight; any other length is rejected.
                        cnicNo = cnicNo.replaceAll("-", "");

                        boolean isValidCnic = false;

                        if (cnicNo.length() == 8)
                            isValidCnic = true;


                        if (!isValidCnic) {
                            mProgressDialog.dismiss();
                            cnicNoEt.setError("Please enter a valid CNIC");
                        } else {
                            String userName = userNameEt.getText().toString();

                            boolean isValidName = false;
                            // A name passes when it is non-empty and contains no digit: "Ann"
                            // passes, while "Ann2" and "" fail.
                            if (!userName.matches(".*\\d+.*") && userName.length() > 0) {
                                isValidName = true;
                            }

                            if (!isValidName) {
                                mProgressDialog.dismiss();
                                userNameEt.setError("Please enter a valid name");
                            } else {

                                // update cellphone in the saved login info
                                UserInfo userInfo = SPUtil.getUserLoginInfo(OpenTalentInfoActivity.this);
                                userInfo.setCellphone(globalPhoneNo);
                                SPUtil.saveUserLoginInfo(this, userInfo);

                                uploadTalentData(userName, cnicNo, globalPhoneNo, roomImgBase64);
                            }

                        }
                    }
                }
            }
        }
    }

    public void showSnackBar(View view, String notify) {
        Snackbar.make(view, notify, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Each entry of the CountryCodes array is split into two comma-separated fields: the value to
     * return, then a code compared with the upper-cased network country ISO. The first matching
     * entry supplies the result. With the SIM absent, the network country is not read, and an
     * empty string is returned when nothing matches.
     */
    public String GetCountryZipCode() {
        String CountryID = "";
        String CountryZipCode = "";

        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (!(manager.getSimState() == TelephonyManager.SIM_STATE_ABSENT))
            CountryID = manager.getNetworkCountryIso().toUpperCase();
        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(CountryID.trim())) {
                CountryZipCode = g[0];
                break;
            }
        }
        return CountryZipCode;
    }

}
