/*
 * Runs a three-digit lottery pick screen: the user picks one digit per row (or takes a random
 * lucky pick), sets entries or issues, agrees to terms and buys by opening a prefilled SMS. The
 * last draws and the current term come from HttpApi on an I/O thread and are handled on the main
 * thread. The current term also drives MyCountDownTimer, which starts a 30-second history poll in
 * the last minutes and asks to move on when the draw closes. Purchase first asks the server
 * whether the user is signed. If not, a phone-and-code dialog must succeed before SendSMSBT runs.
 * The selected digits, the selection flags and the entries/issues text are shared fields read by
 * the click handler, the watchers, the SMS task and reset.
 */
package com.renvonor.ui.gomalotto;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galmeto.priralix.R;
import com.renvonor.adapter.AwardInfoAdapter;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.SimpResp;
import com.renvonor.model.entity.AwardInfo;
import com.renvonor.model.entity.NowTerm;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.ui.fragment.BaseFragment;
import com.renvonor.ui.fragment.WebViewFragment;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.PrefixedEditText;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements LoadingViewListener so the loader's retry action reaches clickTryAgain, which reloads
 * both server feeds.
 */
public class GomaLottoFragment extends BaseFragment implements LoadingView.LoadingViewListener {
    /**
     * Each row is bound in the order tv0 to tv9. The code uses the digit parsed from a button's
     * text as that button's index in this list, so the two must match.
     */
    @BindViews({R.id.tv0Ball1, R.id.tv1Ball1, R.id.tv2Ball1, R.id.tv3Ball1, R.id.tv4Ball1, R.id.tv5Ball1, R.id.tv6Ball1, R.id.tv7Ball1, R.id.tv8Ball1, R.id.tv9Ball1})
    List<TextView> numberTextViewsBall1;
    @BindViews({R.id.tv0Ball2, R.id.tv1Ball2, R.id.tv2Ball2, R.id.tv3Ball2, R.id.tv4Ball2, R.id.tv5Ball2, R.id.tv6Ball2, R.id.tv7Ball2, R.id.tv8Ball2, R.id.tv9Ball2})
    List<TextView> numberTextViewsBall2;
    @BindViews({R.id.tv0Ball3, R.id.tv1Ball3, R.id.tv2Ball3, R.id.tv3Ball3, R.id.tv4Ball3, R.id.tv5Ball3, R.id.tv6Ball3, R.id.tv7Ball3, R.id.tv8Ball3, R.id.tv9Ball3})
    List<TextView> numberTextViewsBall3;
    @BindView(R.id.tvTimer)
    TextView tvTimer;
    @BindView(R.id.purchaseImage)
    ImageView purchaseImage;
    @BindView(R.id.pickNumbersTv)
    TextView pickNumbersTv;
    @BindView(R.id.entriesEditText)
    EditText entriesEditText;
    @BindView(R.id.issuesEditText)
    EditText issuesEditText;
    @BindView(R.id.resetImage)
    ImageView resetImage;
    @BindView(R.id.tvPreviousIssueno)
    TextView tvPreviousIssueno;
    @BindView(R.id.tvPreviousResult)
    TextView tvPreviousResult;
    @BindView(R.id.tvCurrentIssueno)
    TextView tvCurrentIssueno;
    @BindView(R.id.tvNoDataFound)
    TextView tvNoDataFound;
    @BindView(R.id.transaction_nav_bar)
    NavigationBar mNavBar;
    @BindView(R.id.dataLL)
    LinearLayout gomaDataLl;
    @BindView(R.id.tvFinalNumber)
    TextView tvFinalNumber;
    @BindView(R.id.termsCheckBox)
    CheckBox termsCheckBox;
    @BindView(R.id.totalAmountTv)
    TextView totalAmountTv;
    @BindView(R.id.lotteryHistoryExpand)
    ImageView lotteryHistoryExpand;
    @BindView(R.id.lotteryHistoryCollapse)
    ImageView lotteryHistoryCollapse;
    /**
     * Hold the selected digit of rows one to three, and also serve as list indices. They start at
     * 0, so the first tap in a row first restores button 0's unselected look before painting the
     * tapped one.
     */
    int x, y, z;
    String previousResult;
    String previousTermCode;
    /**
     * Digit that was shown as selected before the latest change, kept so its button can be painted
     * back to the unselected look.
     */
    int previousx;
    int previousy;
    int previousz;
    /**
     * Set true when the row gets a digit by tap or lucky pick. Purchase and the final-number label
     * both need all three, and reset clears them.
     */
    boolean isSelectedBall1 = false;
    boolean isSelectedBall2 = false;
    boolean isSelectedBall3 = false;
    /**
     * Raw text of the issues and entries fields, starting at "1". The watchers update them on
     * every edit, and SendSMSBT builds the message from them, so they can be "" while a field is
     * empty.
     */
    String issues = "1";
    String entries = "1";
    Random random = new Random();
    private AwardInfoAdapter mAdapter;
    private List<AwardInfo> awardInfoList = new ArrayList<>();
    /**
     * The single draw-close countdown. startTimer cancels any earlier one before replacing it, and
     * goBack and backPressedFragment cancel it.
     */
    private CountDownTimer countDownTimer;
    private long interval = 1000;
    private LoadingView mLoadingView;
    /**
     * Price per ticket, replaced in onCreate from config. Totals are price times count; for
     * example 20 × 3 shows "60 KES".
     */
    private int lotteryPrice = 20;
    /**
     * Play code sent with both the history and current-term queries.
     */
    private String lotteryPlayCode = "Q3";
    private RecyclerView recyclerView;
    /**
     * The verification dialog, kept as a field so lotterySendCode's error path, lotteryCheckCode's
     * success path and the draw-closed Close button can reach it after showVerificationDialog
     * returns.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so its selections, timer and fields, across configuration
        // changes. The view is still rebuilt in onCreateView.
        setRetainInstance(true);
        // Config is read before onCreateView runs, so the first total label and the first queries
        // already use the configured price and play code.
        lotteryPrice = SystemConfig.getConfigs(getContext()).getGoma_lotto_price(20);
        lotteryPlayCode = SystemConfig.getConfigs(getContext()).getGoma_lotto_play("Q3");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resizes the host activity's window for the keyboard, so the entries and issues fields
        // are not covered while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.ty_gomma_lotto, container, false);
        // Must run before any bound field is touched; the lines below use mNavBar and the other
        // bound views.
        ButterKnife.bind(this, view);
        mLoadingView = (LoadingView) view.findViewById(R.id.loader_goma);
        mLoadingView.setLoadingViewListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mNavBar.titleTv.setText(getString(R.string.lottery));
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The adapter holds awardInfoList itself, so loadLotteryData refills that same list and
        // calls notifyDataSetChanged instead of building a new adapter.
        mAdapter = new AwardInfoAdapter(awardInfoList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        totalAmountTv.setText("Total Amount : " + lotteryPrice + " KES");
        // Both requests start here. loadNowData shows the loader synchronously, and only a
        // successful history response from loadLotteryData hides it again.
        loadLotteryData();
        loadNowData();
        // Only one of entries or issues may differ from "1". Typing "3" here greys issues and sets
        // it to "1", which synchronously re-enters the issues watcher. That nested call colours
        // entries black and shows 20 KES. This call then resumes and shows 3 × 20 = 60 KES.
        entriesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                entries = entriesEditText.getText().toString();
                // A "0" is replaced by "1", which re-enters this watcher first. The nested call
                // sets the entries field to "1", so the remainder of this call already sees "1".
                if (entries.equalsIgnoreCase("0")) {
                    entriesEditText.setText("1");
                }
                if (!(entries.equalsIgnoreCase("1"))) {
                    issuesEditText.setTextColor(getResources().getColor(R.color.grey_500));
                    issuesEditText.setText("1");
                } else if (entries.equalsIgnoreCase("1")) {
                    issuesEditText.setTextColor(getResources().getColor(R.color.black));
                }
                // A blank field shows the price of one ticket. Text that Integer.parseInt rejects,
                // such as a value past the int range, throws; the user sees "Wrong Entry" and the
                // previous total stays.
                if (!(entries == null) && !entries.equalsIgnoreCase("") && !(issues == null) && !issues.equalsIgnoreCase("")) {
                    try {
                        updateTotalAmount(Integer.parseInt(entries));
                    } catch (Exception e) {
                        ToastHelper.showToast(getActivity(), "Wrong Entry");
                    }
                } else {
                    updateTotalAmount(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Mirror of the entries watcher. Any issues value other than "1" forces entries back to
        // "1" and greys it, and the total follows the issues count.
        issuesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                issues =  issuesEditText.getText().toString();
                // As with entries, "0" re-enters this watcher as "1" before the rest of this call
                // runs.
                if (issues.equalsIgnoreCase("0")) {
                    issuesEditText.setText("1");
                }
                if (!(issues.equalsIgnoreCase("1"))) {
                    entriesEditText.setTextColor(getResources().getColor(R.color.grey_500));
                    entriesEditText.setText("1");
                } else if (issues.equalsIgnoreCase("1")) {
                    entriesEditText.setTextColor(getResources().getColor(R.color.black));
                }
                if (!(issues == null) && !issues.equalsIgnoreCase("") && !(entries == null) && !entries.equalsIgnoreCase("")) {
                    try {
                        updateTotalAmount(Integer.parseInt(issues));
                    } catch (Exception e) {
                        ToastHelper.showToast(getActivity(), "Wrong Entry");
                    }
                } else {
                    updateTotalAmount(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Density 1.5 and below covers the hdpi and lower buckets, where the pick label is shrunk
        // to 14sp to fit.
        float density = getResources().getDisplayMetrics().density;
        if (density <= 1.5) {
            pickNumbersTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        }
        return view;
    }

    @OnClick({R.id.help_lottery, R.id.lotteryHistoryExpand, R.id.lotteryHistoryCollapse
            , R.id.luckyPickButton, R.id.tv0Ball1, R.id.tv1Ball1, R.id.tv2Ball1, R.id.tv3Ball1, R.id.tv4Ball1, R.id.tv5Ball1, R.id.tv6Ball1, R.id.tv7Ball1, R.id.tv8Ball1, R.id.tv9Ball1
            , R.id.tv0Ball2, R.id.tv1Ball2, R.id.tv2Ball2, R.id.tv3Ball2, R.id.tv4Ball2, R.id.tv5Ball2, R.id.tv6Ball2, R.id.tv7Ball2, R.id.tv8Ball2, R.id.tv9Ball2
            , R.id.tv0Ball3, R.id.tv1Ball3, R.id.tv2Ball3, R.id.tv3Ball3, R.id.tv4Ball3, R.id.tv5Ball3, R.id.tv6Ball3, R.id.tv7Ball3, R.id.tv8Ball3, R.id.tv9Ball3
            , R.id.lotteryTerms, R.id.lotteryAgree, R.id.purchaseImage, R.id.resetImage
    })

    public void onClick(View view) {
        // One handler for every id listed in @OnClick, dispatched on the view id.
        switch (view.getId()) {
            case R.id.help_lottery:
                // Help page: any fragment still tagged "gomahelp" is removed in the same
                // transaction. The new page then replaces the container under that tag, so
                // repeated taps leave one instance. The URL host comes from the system property
                // priralix.host, or the built-in default when it is unset.
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                Fragment oldFragment = fragmentManager1.findFragmentByTag("gomahelp");
                // Create new transaction
                FragmentTransaction fragmentTransaction = fragmentManager1.beginTransaction();
                if (oldFragment != null) {
                    fragmentTransaction.remove(oldFragment);
                }
                // Create new fragment
                WebViewFragment helpFragment = new WebViewFragment();
                helpFragment.setTitle("Goma Lotto Help");
                helpFragment.setUrl("http://" + System.getProperty("priralix.host", "203.0.113.10") + "/lottery/help.html");
                fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(R.id.fan_ranking_container, helpFragment, "gomahelp");
                fragmentTransaction.commit();
                break;
            case R.id.lotteryHistoryExpand:
                // The list is shown only when it has rows; an empty history shows the "no data"
                // text instead. The icons swap either way.
                if (awardInfoList.isEmpty()) {
                    tvNoDataFound.setVisibility(View.VISIBLE);
                } else {
                    tvNoDataFound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                lotteryHistoryExpand.setVisibility(View.GONE);
                lotteryHistoryCollapse.setVisibility(View.VISIBLE);
                break;

            // Collapse hides both the list and the "no data" text, so the next expand decides
            // again from the current list.
            case R.id.lotteryHistoryCollapse:
                lotteryHistoryExpand.setVisibility(View.VISIBLE);
                lotteryHistoryCollapse.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                break;
            case R.id.luckyPickButton:
                chooseRandomNumber();
                break;
            case R.id.tv0Ball1:
            case R.id.tv1Ball1:
            case R.id.tv2Ball1:
            case R.id.tv3Ball1:
            case R.id.tv4Ball1:
            case R.id.tv5Ball1:
            case R.id.tv6Ball1:
            case R.id.tv7Ball1:
            case R.id.tv8Ball1:
            case R.id.tv9Ball1:
                // The previous choice is restored before x is overwritten, otherwise the old
                // button would stay painted. Tapping the already selected digit restores it and
                // then repaints it, so it stays selected.
                TextView textViewball1 = (TextView) view;
                previousx = x;
                numberTextViewsBall1.get(previousx).setBackgroundResource(R.drawable.white_circle);
                numberTextViewsBall1.get(previousx).setTextColor(getResources().getColor(R.color.colorPrimary));
                changeBallBackgroundAndText(textViewball1);
                x = Integer.parseInt(textViewball1.getText().toString());
                isSelectedBall1 = true;
                updateFinalNumber();
                break;
            case R.id.tv0Ball2:
            case R.id.tv1Ball2:
            case R.id.tv2Ball2:
            case R.id.tv3Ball2:
            case R.id.tv4Ball2:
            case R.id.tv5Ball2:
            case R.id.tv6Ball2:
            case R.id.tv7Ball2:
            case R.id.tv8Ball2:
            case R.id.tv9Ball2:
                // Same steps as row one, using y and the second list.
                TextView textViewball2 = (TextView) view;
                previousy = y;
                numberTextViewsBall2.get(previousy).setBackgroundResource(R.drawable.white_circle);
                numberTextViewsBall2.get(previousy).setTextColor(getResources().getColor(R.color.colorPrimary));
                changeBallBackgroundAndText(textViewball2);
                y = Integer.parseInt(textViewball2.getText().toString());
                isSelectedBall2 = true;
                updateFinalNumber();
                break;
            case R.id.tv0Ball3:
            case R.id.tv1Ball3:
            case R.id.tv2Ball3:
            case R.id.tv3Ball3:
            case R.id.tv4Ball3:
            case R.id.tv5Ball3:
            case R.id.tv6Ball3:
            case R.id.tv7Ball3:
            case R.id.tv8Ball3:
            case R.id.tv9Ball3:
                // Same steps as row one, using z and the third list.
                TextView textViewball3 = (TextView) view;
                previousz = z;
                numberTextViewsBall3.get(previousz).setBackgroundResource(R.drawable.white_circle);
                numberTextViewsBall3.get(previousz).setTextColor(getResources().getColor(R.color.colorPrimary));
                changeBallBackgroundAndText(textViewball3);
                z = Integer.parseInt(textViewball3.getText().toString());
                isSelectedBall3 = true;
                updateFinalNumber();
                break;
            // The agree label and the terms link open the same terms page, following the same
            // single-instance pattern as the help page under the tag "gomaterms".
            case R.id.lotteryAgree:
            case R.id.lotteryTerms:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment oldTerms = fragmentManager.findFragmentByTag("gomaterms");
                // Create new transaction
                FragmentTransaction termsTransaction = fragmentManager.beginTransaction();
                if (oldTerms != null) {
                    termsTransaction.remove(oldTerms);
                }
                // Create new fragment
                WebViewFragment termsFragment = new WebViewFragment();
                termsFragment.setTitle("Goma Lotto Terms and Conditions");
                termsFragment.setUrl("http://" + System.getProperty("priralix.host", "203.0.113.10") + "/lottery/terms-and-conditions.html");
                termsTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                        .replace(R.id.fan_ranking_container, termsFragment, "gomaterms");
                termsTransaction.commit();
                break;
            case R.id.resetImage:
                reset();
                break;
            case R.id.purchaseImage:
                // Checks run in order: three balls, non-empty entries, non-empty issues, terms
                // ticked. Only the first failing check produces a toast, and only when all pass
                // does the signed check start.
                if ((isSelectedBall1 && isSelectedBall2 && isSelectedBall3)) {
                    if (entries.equalsIgnoreCase("")) {
                        ToastHelper.showToast(getActivity(), "Please Fill in Number of entries");
                    } else if (issues.equalsIgnoreCase("")) {
                        ToastHelper.showToast(getActivity(), "Please Fill in Number of issues");
                    } else if (termsCheckBox.isChecked()) {
                        checkPhoneVerified();
                    } else {
                        ToastHelper.showToast(getActivity(), "Please Agree To Terms and Conditions");
                    }
                } else {
                    ToastHelper.showToast(getActivity(), "Pick 3 Balls for the draw.");
                }
                break;
        }
    }


    /**
     * Its fields initialise when the task is constructed in goToSMSPage, so the progress dialog
     * and the SMS centre and command come from the config at purchase time. The progress dialog is
     * shown before and dismissed after the background step.
     */
    public class SendSMSBT extends AsyncTask<Void, Void, Void> {
        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        String lotterySmCenter = SPUtil.getConfigInfo(getActivity()).getGoma_lotto_smcenter("29055");
        String lotterySmFormat = SPUtil.getConfigInfo(getActivity()).getGoma_lotto_command("livebaze");

        @Override
        public void onPreExecute() {
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String message="";
            // The message is the command followed by the three digits. A suffix of "#" and the
            // issues count is added when issues differs from "1", or "*" and the entries count
            // when entries does. For example, digits 4, 0, 7 with issues "3" give the command,
            // then "407#3".
            if (entries.equalsIgnoreCase("1") && issues.equalsIgnoreCase("1")) {
                message = lotterySmFormat+x+y+z;
            } else if (entries.equalsIgnoreCase("1")) {
                message = lotterySmFormat+x+y+z + "#" + issues;
            } else if (issues.equalsIgnoreCase("1")) {
                message = lotterySmFormat+x+y+z + "*" + entries;
            }
            // An smsto: URI with address and sms_body extras opens a messaging app with recipient
            // and body filled in. This code does not send the message itself.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("smsto:" + lotterySmCenter));
            sendIntent.putExtra("address", lotterySmCenter);
            sendIntent.putExtra("sms_body", message);
            startActivity(sendIntent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * Two steps in one dialog: first a phone number and a send button, then a four-digit code
     * field that is enabled only after a send. setCancelable(false) leaves the close button as the
     * only way out.
     */
    private void showVerificationDialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.sms_verification_dialog);
        int sdk = android.os.Build.VERSION.SDK_INT;
        final Button dialogBtn_close = (Button) dialog.findViewById(R.id.dialog_close);
        final PrefixedEditText phoneNumberEditText = (PrefixedEditText) dialog.findViewById(R.id.user_info_phone_no_et);
        final EditText etVCode = (EditText) dialog.findViewById(R.id.etVCode);
        final TextView tvSendSMS = (TextView) dialog.findViewById(R.id.tvSendSMS);
        final TextView tvTime = (TextView) dialog.findViewById(R.id.tvTime);
        final LinearLayout bResend = (LinearLayout) dialog.findViewById(R.id.bResend);
        final TextView bChangeNumber = (TextView) dialog.findViewById(R.id.bBack);
        // Start in the phone step: "change number" and the code field stay disabled until a code
        // has been requested.
        bChangeNumber.setEnabled(false);
        phoneNumberEditText.setPrefix("+254 - ");
        etVCode.setEnabled(false);
        dialogBtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Returns to the phone step by reopening the number field and clearing and locking the
        // code field. The send button's countdown state is left as it is.
        bChangeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumberEditText.setEnabled(true);
                etVCode.setHint("__ __ __ __");
                etVCode.setText("");
                etVCode.setEnabled(false);
            }
        });
        bResend.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                // A blank number is rejected before any request is made.
                String startPhoneNo = phoneNumberEditText.getText().toString();
                if (StringUtils.isBlank(startPhoneNo)) {
                    ToastHelper.showToast(getContext(), "Please Enter Phone Number");
                } else {
                    // strip leading zeros before adding the country code
                    String regex = "^0*";
                    // Strips every leading zero, then prepends +254. A 10-digit entry starting
                    // with one 0 becomes 9 digits. The result must pass isGlobalPhoneNumber and be
                    // 9 or 10 digits long.
                    Pattern pattern = Pattern.compile(regex);
                    String output = pattern.matcher(startPhoneNo).replaceAll("");
                    String globalPhoneNo = "+254" + output;
                    boolean isValidNumber = PhoneNumberUtils.isGlobalPhoneNumber(globalPhoneNo) && (output.length() == 9 || output.length() == 10);
                    if (!isValidNumber) {
                        ToastHelper.showToast(getContext(), "Invalid Phone Number");
                    } else {
                        // The close button stays hidden until the 60 s countdown ends or sending
                        // the code fails. Because the dialog is not cancelable, the user cannot
                        // leave until then.
                        dialogBtn_close.setVisibility(View.INVISIBLE);
                        dialogBtn_close.setEnabled(false);
                        // The request runs asynchronously, and the dialog switches to the code
                        // step at once, whatever the server later answers.
                        lotterySendCode(globalPhoneNo);
                        phoneNumberEditText.setEnabled(false);
                        etVCode.setEnabled(true);
                        bChangeNumber.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                        bChangeNumber.setEnabled(true);
                        bResend.setEnabled(false);
                        // setBackground exists only from API 16, so older devices use the
                        // deprecated setBackgroundDrawable with the same drawable.
                        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            bResend.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_button_fill_gray));
                        } else {
                            bResend.setBackground(getResources().getDrawable(R.drawable.rounded_button_fill_gray));
                        }
                        tvSendSMS.setText("Resend Code");
                        tvTime.setVisibility(View.VISIBLE);
                        // 60 s at 1 s ticks. The send button stays disabled until onFinish, so one
                        // countdown runs at a time from this dialog.
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long l) {
                                if (tvTime != null) {
                                    // Zero-pads single-digit seconds: 8500 ms left gives 8 and
                                    // shows "00:08", while 42000 ms shows "00:42".
                                    if ((l / 1000) > 9)
                                        tvTime.setText("00:" + l / 1000);
                                    else
                                        tvTime.setText("00:0" + l / 1000);
                                }
                            }

                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void onFinish() {
                                if (dialogBtn_close != null) {
                                    dialogBtn_close.setVisibility(View.VISIBLE);
                                    dialogBtn_close.setEnabled(true);
                                }
                                if (tvTime != null)
                                    tvTime.setText("");
                                if (bResend != null) {
                                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                                        bResend.setBackgroundDrawable(bResend.getResources().getDrawable(R.drawable.rounded_button_fill));
                                    } else {
                                        bResend.setBackground(bResend.getResources().getDrawable(R.drawable.rounded_button_fill));
                                    }
                                    bResend.setEnabled(true);
                                }
                            }
                        }.start();
                    }

                }
            }
        });
        // A check request fires each time the text reaches exactly four characters. Clearing the
        // field after a failed check brings it back below four, so the next full code triggers a
        // new check.
        etVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    lotteryCheckCode(s.toString(), etVCode);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    /**
     * Selected look: filled circle with white text. The unselected look used elsewhere is
     * white_circle with colorPrimary text.
     */
    private void changeBallBackgroundAndText(TextView textViewBall) {
        textViewBall.setBackgroundResource(R.drawable.circle);
        textViewBall.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Each digit is drawn independently from 0 to 9, so repeats such as 7, 7, 2 are possible. The
     * previous digits are saved first so their buttons can be restored.
     */
    private void chooseRandomNumber() {
        previousx = x;
        previousy = y;
        previousz = z;
        x = random.nextInt(10);
        y = random.nextInt(10);
        z = random.nextInt(10);
        isSelectedBall1 = true;
        isSelectedBall2 = true;
        isSelectedBall3 = true;
        changeBallBackgroundAndText(x, y, z);

    }

    /**
     * The label changes only once all three rows have a digit; a partial selection leaves the
     * earlier text.
     */
    public void updateFinalNumber() {
        if (isSelectedBall1 && isSelectedBall2 && isSelectedBall3) {
            tvFinalNumber.setText("Number : " + x + y + z);
        }
    }

    /**
     * For example, with price 20 and number 5 the label reads "Total Amount : 100 KES".
     */
    public void updateTotalAmount(int number) {
        totalAmountTv.setText("Total Amount : " + (lotteryPrice * number) + " KES");
    }


    /**
     * The parameters shadow the fields, and the caller passes the fields. Restoring the previous
     * buttons comes before painting the new ones, so a digit that did not change ends up selected
     * again.
     */
    private void changeBallBackgroundAndText(int x, int y, int z) {
        numberTextViewsBall1.get(previousx).setBackgroundResource(R.drawable.white_circle);
        numberTextViewsBall2.get(previousy).setBackgroundResource(R.drawable.white_circle);
        numberTextViewsBall3.get(previousz).setBackgroundResource(R.drawable.white_circle);
        numberTextViewsBall1.get(previousx).setTextColor(getResources().getColor(R.color.colorPrimary));
        numberTextViewsBall2.get(previousy).setTextColor(getResources().getColor(R.color.colorPrimary));
        numberTextViewsBall3.get(previousz).setTextColor(getResources().getColor(R.color.colorPrimary));
        numberTextViewsBall1.get(x).setBackgroundResource(R.drawable.circle);
        numberTextViewsBall1.get(x).setTextColor(getResources().getColor(R.color.white));
        numberTextViewsBall2.get(y).setBackgroundResource(R.drawable.circle);
        numberTextViewsBall2.get(y).setTextColor(getResources().getColor(R.color.white));
        numberTextViewsBall3.get(z).setBackgroundResource(R.drawable.circle);
        numberTextViewsBall3.get(z).setTextColor(getResources().getColor(R.color.white));
        updateFinalNumber();
    }

    private void loadLotteryData() {
        // Fetches the award history for the play code. The callbacks run on the main thread and
        // skip all view work once the fragment has no context or the activity is finishing. This
        // method is also the body of the 30-second poll.
        HttpApi.getInstance()
                .getService()
                .lotteryAwardInfo(lotteryPlayCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<List<AwardInfo>>>() {
                               @Override
                               public void call(QueryResp<List<AwardInfo>> resp) {
                                   if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                       Logger.e(resp.toString());
                                       if (resp.isSucc()) {
                                           // The first record is shown as the previous issue and
                                           // its winning code.
                                           if (!resp.getRecord().isEmpty() && resp.getRecord().get(0) != null) {
                                               previousTermCode = resp.getRecord().get(0).getTermcode();
                                               previousResult = resp.getRecord().get(0).getWincode();
                                               tvPreviousResult.setText(previousResult);
                                               tvPreviousIssueno.setText(previousTermCode);
                                           }
                                           awardInfoList.clear();
                                           List<AwardInfo> info = resp.getRecord();
                                           // With more than six records, subList(1, 6) takes
                                           // indices 1 to 5: five rows that skip the first, which
                                           // is already shown above. With six or fewer, all are
                                           // listed, including the first. Ten records give indices
                                           // 1 to 5.
                                           if (info.size() > 6) {
                                               awardInfoList.addAll(info.subList(1, 6));
                                           } else {
                                               awardInfoList.addAll(info);
                                           }
                                           // Only this success path hides the loader that
                                           // loadNowData showed.
                                           mLoadingView.setVisibility(View.GONE);
                                           mAdapter.notifyDataSetChanged();
                                           gomaDataLl.setVisibility(View.VISIBLE);
                                       } else {
                                           // An unsuccessful response keeps the list as it was and
                                           // shows the error view, whose retry calls
                                           // clickTryAgain.
                                           mLoadingView.showErrorView();
                                           ToastHelper.showToast(getActivity(), resp.getReturnMsg());
                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On a transport error the data block becomes invisible (still
                                // taking space) and the error view appears.
                                if (getContext() != null) {
                                    gomaDataLl.setVisibility(View.INVISIBLE);
                                    mLoadingView.showErrorView();
                                }
                            }
                        });
    }

    private void loadNowData() {
        // The loader is shown synchronously before the request. Success here does not hide it;
        // loadLotteryData does.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        HttpApi.getInstance()
                .getService()
                .lotteryNowTerm(lotteryPlayCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SimpResp<NowTerm>>() {
                               @Override
                               public void call(SimpResp<NowTerm> resp) {
                                   if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                       Logger.e(resp.toString());
                                       if (resp.isSucc()) {
                                           gomaDataLl.setVisibility(View.VISIBLE);
                                           NowTerm nowDetail = resp.getRecord();
                                           // A present term starts a fresh countdown and shows its
                                           // code. A null record shows the no-records text, and no
                                           // timer is started.
                                           if (nowDetail != null) {
                                               startTimer(nowDetail.getEndtime(), nowDetail.getServertime());
                                               String termCode = nowDetail.getTermcode();
                                               tvCurrentIssueno.setText(termCode);
                                           } else {
                                               tvCurrentIssueno.setText(getResources().getString(R.string.norecords));
                                           }
                                       } else {
                                           mLoadingView.showErrorView();
                                           ToastHelper.showToast(getActivity(), resp.getReturnMsg());
                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                    mLoadingView.showErrorView();
                                }
                            }
                        });
    }

    /**
     * Uses the server's own clock, so device clock skew does not matter. The countdown is endTime
     * − serverTime plus 60000 ms. For example, a 240000 ms gap gives 300000 ms, and the first tick
     * shows "5m 0s". A non-positive result starts no timer and leaves the label as it was.
     */
    private void startTimer(Long endTime, Long serverTime) {
        Logger.e("its here");
        Long timeLeft = endTime - serverTime + 60000;
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (timeLeft > 0) {
            countDownTimer = new MyCountDownTimer(timeLeft, interval);
            countDownTimer.start();
        }
    }

    /**
     * One timer per current term. isRepeatingStarted ensures the history poll starts once per
     * instance, however many ticks fall under five minutes.
     */
    public class MyCountDownTimer extends CountDownTimer {
        long minutes = 0;
        long seconds = 0;
        long durationSeconds = 0;
        boolean isRepeatingStarted = false;

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        /**
         * At close the label shows "--" and the poll stops. A non-cancelable prompt then offers
         * OK, which reloads both feeds so startTimer builds a new countdown, or Close, which
         * cancels any open verification dialog and leaves through goBack.
         */
        @Override
        public void onFinish() {
            if (tvTimer != null)
                tvTimer.setText("--");
            stopRepeatingLotteryMessage();
            countDownTimer.cancel();
            if (getActivity() != null) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("This Draw is closed. Would you like to continue to Next Draw?")
                        .setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        loadLotteryData();
                                        loadNowData();
                                    }
                                })
                        .setNegativeButton(R.string.common_close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if (GomaLottoFragment.this.dialog != null && GomaLottoFragment.this.dialog.isShowing()) {
                                            GomaLottoFragment.this.dialog.cancel();
                                        }
                                        goBack();
                                    }
                                }).create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            durationSeconds = millisUntilFinished / 1000;
            if (tvTimer != null) {
                // Whole hours are dropped by the modulo. For example, 3725 s gives (3725 % 3600) /
                // 60 = 1 minute and 3725 % 60 = 5 seconds, so the label shows "1m 5s".
                minutes = (durationSeconds % 3600) / 60;
                seconds = durationSeconds % 60;
                // The first tick under five minutes, for example 299 s, starts the poll.
                if (!isRepeatingStarted && minutes < 5) {
                    isRepeatingStarted = true;
                    startRepeatingLotteryMessage();
                }
                if (minutes > 0)
                    tvTimer.setText(minutes + "m " + seconds + "s");
                else
                    tvTimer.setText(seconds + "s");
            }
        }
    }

    Handler mHandler = new Handler();
    /**
     * Delay between history refreshes once the poll is running.
     */
    private long sendCallInterval = 30000;//30 seconds

    /**
     * Reposts itself after every run, so it repeats until stopRepeatingLotteryMessage clears the
     * handler.
     */
    Runnable mHandlerLotteryTask = new Runnable() {

        @Override
        public void run() {
            loadLotteryData();
            mHandler.postDelayed(mHandlerLotteryTask, sendCallInterval);
        }
    };

    void startRepeatingLotteryMessage() {
        // Calls run directly, so the first refresh happens at once and the later ones every 30 s.
        mHandlerLotteryTask.run();
    }

    void stopRepeatingLotteryMessage() {
        // A null token removes every pending callback and message on mHandler, which ends the
        // self-reposting loop.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clickTryAgain() {
        loadLotteryData();
        loadNowData();
    }

    /**
     * Only rows flagged as selected are repainted, because their digit indices point at the
     * painted buttons.
     */
    public void reset() {
        if (isSelectedBall1) {
            numberTextViewsBall1.get(x).setBackgroundResource(R.drawable.white_circle);
            numberTextViewsBall1.get(x).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        if (isSelectedBall2) {
            numberTextViewsBall2.get(y).setBackgroundResource(R.drawable.white_circle);
            numberTextViewsBall2.get(y).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        if (isSelectedBall3) {
            numberTextViewsBall3.get(z).setBackgroundResource(R.drawable.white_circle);
            numberTextViewsBall3.get(z).setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // The indices and the previous indices return to 0, matching the state before any pick.
        z = 0;
        y = 0;
        x = 0;
        previousz = 0;
        previousy = 0;
        previousx = 0;
        isSelectedBall3 = false;
        isSelectedBall2 = false;
        isSelectedBall1 = false;
        tvFinalNumber.setText("Number : ");
        totalAmountTv.setText("Total Amount : " + lotteryPrice + " KES");
        // Setting both fields to "1" fires both watchers. Both fields end black and the total
        // shows one ticket, restating the line above.
        issuesEditText.setText("1");
        entriesEditText.setText("1");
        issuesEditText.setEnabled(true);
        entriesEditText.setEnabled(true);
    }

    public void goBack() {
        // The fragment is hidden rather than removed, so its retained fields survive for the next
        // showing. commitAllowingStateLoss lets the hide go through even after the activity has
        // saved its state.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Tells whichever of the two host activities is present that the panel closed, by clearing
        // its static flag and showing its bubble surface again.
        if (getActivity() instanceof MobileRoomLiveActivity) {
            MobileRoomLiveActivity.isFragmentViewActive = false;
            ((MobileRoomLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
        } else if (getActivity() instanceof CameraLiveActivity) {
            CameraLiveActivity.isFragmentViewActive = false;
            ((CameraLiveActivity) getActivity()).makeBubbleSurfaceVisible(View.VISIBLE);
        }
        stopRepeatingLotteryMessage();
    }

    /**
     * Stops only the countdown and the history poll; views and host flags are left unchanged.
     */
    public void backPressedFragment() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        stopRepeatingLotteryMessage();
    }

    /**
     * A successful response goes straight to the SMS step, and an unsuccessful one opens the phone
     * verification dialog. A transport error only shows a toast. The progress dialog is dismissed
     * inside the context check.
     */
    private void checkPhoneVerified() {
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
        mProgressDialog.setMessage("Please Wait");
        HttpApi.getInstance()
                .getService()
                .lotteryCheckSigned()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                               @Override
                               public void call(BaseResp resp) {
                                   if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                       mProgressDialog.dismiss();
                                       if (resp.isSucc()) {
                                           goToSMSPage();
                                       } else {
                                           showVerificationDialog();
                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(getActivity(), "Network error, please try again");
                                }
                            }
                        });
    }

    /**
     * Whatever the result, the server's message is shown as a toast. On a transport error the
     * dialog's close button is shown again, so the user can leave without waiting for the
     * 60-second countdown.
     */
    private void lotterySendCode(String phoneNumber) {
        HttpApi.getInstance()
                .getService()
                .lotterySendCode(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                               @Override
                               public void call(BaseResp resp) {
                                   if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                       ToastHelper.showToast(getActivity(),resp.getReturnMsg());
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                    ToastHelper.showToast(getActivity(), "Could not send code, please try again");
                                    if (dialog != null && dialog.isShowing()) {
                                        View closeBtn = dialog.findViewById(R.id.dialog_close);
                                        closeBtn.setVisibility(View.VISIBLE);
                                        closeBtn.setEnabled(true);
                                    }
                                }
                            }
                        });
    }

    /**
     * A successful check dismisses the verification dialog and continues to the SMS step. A failed
     * check clears the code field and shows the server's message; clearing it drops the length
     * below four, so no new request is sent until four characters are typed again.
     */
    private void lotteryCheckCode(String code, final EditText etCode) {
        final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.show();
        mProgressDialog.setMessage("Verifying Code");
        HttpApi.getInstance()
                .getService()
                .lotteryCheckCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                               @Override
                               public void call(BaseResp resp) {
                                   // Here the progress dialog is dismissed before the context
                                   // check, so it closes even if the activity is finishing.
                                   mProgressDialog.dismiss();
                                   if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                       if (resp.isSucc()) {
                                           if (dialog != null && dialog.isShowing()) {
                                               dialog.dismiss();
                                           }
                                           goToSMSPage();
                                       } else {
                                           etCode.setText("");
                                           etCode.setHint("__ __ __ __");
                                           ToastHelper.showToast(getActivity(), resp.getReturnMsg());
                                       }
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                                if (getContext() != null && (!((Activity) getContext()).isFinishing())) {
                                    mProgressDialog.dismiss();
                                    ToastHelper.showToast(getActivity(), "Network error, please try again");
                                }
                            }
                        });
    }

    /**
     * Starts the SMS task, then logs a Gomalotto_Buy click event labelled with the user's id, but
     * only when stored login info exists.
     */
    public void goToSMSPage() {
        new SendSMSBT().execute();
        if (getContext() != null) {
            UserInfo mUserInfo = SPUtil.getUserLoginInfo(getContext());
            if (mUserInfo != null) {
                GAUtil.sendEvents(getActivity().getApplication(), Category.Gomalotto_Buy, Action.CLICK, "" + mUserInfo.getId());
            }
        }
    }
}
