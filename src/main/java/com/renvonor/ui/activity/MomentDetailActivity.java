/*
 * Shows one moment with its author's header and the comments on it, and lets the user post a
 * comment made of text and emotion images. onCreate reads the author and moment from the intent
 * and fills a header row added to the list; loadComments then fills the rows below it. clickSend
 * posts the comment and reloads the list on success. The emotion panel and soft keyboard are
 * switched against each other, and emotion picks and deletes edit the comment box through the
 * EmotionViewListener callbacks.
 */
package com.renvonor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.adapter.MomentCommentAdapter;
import com.renvonor.common.ga.Action;
import com.renvonor.common.ga.Category;
import com.renvonor.common.ga.GAUtil;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.CommentInfo;
import com.renvonor.model.entity.MomentInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.ui.widget.EmotionView;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.DateUtil;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MomentDetailActivity extends BaseActivity
    implements EmotionView.EmotionViewListener, TextWatcher {

    /**
     * Intent extra key for the moment being shown.
     */
    public static final String MOMENTINFO_KEY = "momentInfo";

    private NavigationBar mNavBar;
    private ListView mListView;
    private EditText mCommentEdt;
    /**
     * Shared with the adapter, so it is changed in place and the adapter notified rather than
     * replaced.
     */
    private List<CommentInfo> commentInfos = new ArrayList<>();
    private MomentCommentAdapter mAdapter;

    private EmotionView mEmotionView;
    private ProgressDialog mProgressDialog;
    //user info
    private CircleImageView mAvatarImgv;
    private ImageView mMomentImgv;
    private TextView mUserNameTv, mDayTv, mDetailTv;
    //data
    private UserInfo mUserInfo;
    private MomentInfo mMomentInfo;
    /**
     * Trimmed comment text as of the last change, used by afterTextChanged to detect shrinking.
     */
    private String startContent = "";

    @Override protected int getLayoutResId() {
        return R.layout.ty_user_moment_detail;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required: they are dereferenced below without checks, so a missing one
        // throws during creation.
        mUserInfo = (UserInfo) getIntent().getSerializableExtra("intent_extra_userinfo");
        mMomentInfo = (MomentInfo) getIntent().getSerializableExtra(MOMENTINFO_KEY);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mNavBar = (NavigationBar) findViewById(R.id.moment_detail_nbar);
        mNavBar.titleTv.setText(mMomentInfo.getDetail());
        mNavBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        mNavBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.moment_detail_lv);
        mCommentEdt = (EditText) findViewById(R.id.moment_detail_comment_edt);
        mEmotionView = (EmotionView) findViewById(R.id.moment_detail_emotinoview);
        mEmotionView.setEmotionViewListener(this);
        // Focusing the comment box hides the emotion panel, the reverse of clickEmotion, which
        // shows the panel and hides the keyboard.
        mCommentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
                if (b) {
                    mEmotionView.setVisibility(View.GONE);
                }
            }
        });
        mCommentEdt.addTextChangedListener(this);

        // The header is inflated without a parent and added as a list header so it scrolls with
        // the comments. It must be added before setAdapter for older platform versions.
        View topView =
            LayoutInflater.from(this).inflate(R.layout.ty_user_momentdetail_top, null);
        mAvatarImgv = (CircleImageView) topView.findViewById(R.id.moment_detail_avatorimgv);
        mMomentImgv = (ImageView) topView.findViewById(R.id.moment_detail_imgv);
        mUserNameTv = (TextView) topView.findViewById(R.id.moment_detail_username);
        mDayTv = (TextView) topView.findViewById(R.id.moment_detail_day);
        mDetailTv = (TextView) topView.findViewById(R.id.moment_detail_detail);
        mListView.addHeaderView(topView);

        ImageUtil.loadImageByUrl(mAvatarImgv, ImageUtil.head(this, mUserInfo.getHeadimg(),
            mUserInfo.getId(), "A"));
        mUserNameTv.setText(mUserInfo.getNickname());
        mDayTv.setText(DateUtil.getDate(mMomentInfo.getCreatetime()));
        EmotionView.setEditText(this, mDetailTv, mMomentInfo.getDetail());
        // A null or empty resource hides the moment image; otherwise it is loaded at the album URL
        // built for this user.
        if (mMomentInfo.getResource() == null || "".equals(mMomentInfo.getResource())) {
            mMomentImgv.setVisibility(View.GONE);
        } else {
            mMomentImgv.setVisibility(View.VISIBLE);
            ImageUtil.loadImageByUrl(mMomentImgv, ImageUtil.album(this,
                mMomentInfo.getResource(), mUserInfo.getId(), "D"));
        }

        mAdapter = new MomentCommentAdapter(this, commentInfos);
        mListView.setAdapter(mAdapter);
        loadComments();
    }

    /**
     * Replaces the whole comment list with the server's records on success. A refused reply or an
     * error leaves the current list as it is.
     */
    private void loadComments() {
        compositeSubscription.add(HttpApi.getInstance()
            .getService()
            .queryComment(-1, 0, 40, mMomentInfo.getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<QueryResp<List<CommentInfo>>>() {
                @Override public void call(QueryResp<List<CommentInfo>> resp) {
                    if (resp.isSucc()) {
                        commentInfos.clear();
                        commentInfos.addAll(resp.getRecord());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, new Action1<Throwable>() {
                @Override public void call(Throwable throwable) {
                    Logger.e("", throwable);
                }
            }));
    }

    /**
     * click send
     */
    public void clickSend(View view) {
        // Trimmed first, so text made only of spaces sends nothing.
        String content = mCommentEdt.getText().toString().trim();
        if (!"".equals(content)) {

            GAUtil.sendEvents(getApplication(), Category.Comment, Action.CLICK);

            // The keyboard and emotion panel are both closed before sending so the progress dialog
            // is not covered.
            InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            mEmotionView.setVisibility(View.GONE);

            // The dialog cannot be dismissed by the user; each outcome below, error included,
            // cancels it.
            mProgressDialog.setMessage("sending...");
            mProgressDialog.show();
            compositeSubscription.add(HttpApi.getInstance()
                .getService()
                .comment(mMomentInfo.getId(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResp>() {
                    @Override public void call(BaseResp resp) {
                        // On success the list is reloaded and the box cleared. An expired session
                        // opens login and keeps the text. Any other refusal shows the server's
                        // message.
                        mProgressDialog.cancel();
                        if (resp.isSucc()) {

                            GAUtil.sendEvents(getApplication(), Category.Comment, Action.SUCCESS);

                            loadComments();
                            mCommentEdt.setText("");
                            ToastHelper.showToast(MomentDetailActivity.this, "Comment successful.");
                        } else if (resp.isSessionExpired()) {

                            GAUtil.sendEvents(getApplication(), Category.Comment, Action.SESSION_EXPIRED);

                            startActivity(
                                new Intent(MomentDetailActivity.this, LoginActivity.class));
                        } else {

                            GAUtil.sendEvents(getApplication(), Category.Comment, Action.FAILED);

                            ToastHelper.showToast(MomentDetailActivity.this, resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    // On a network error the dialog is closed but the typed comment is kept so it
                    // can be sent again.
                    @Override public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        mProgressDialog.cancel();
                    }
                }));
        }
    }

    /**
     * Shows the panel and hides the keyboard, the reverse of the focus listener.
     */
    public void clickEmotion(View view) {
        mEmotionView.setVisibility(View.VISIBLE);
        InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void clickItem(int position, int res, String source) {
        // Wraps the whole source text in one image span and inserts it at the cursor. Example:
        // cursor at 5 with a 4-character source leaves the cursor at 9, just after the emotion.
        ImageSpan span = new ImageSpan(this, res);
        SpannableString ss = new SpannableString(source);
        ss.setSpan(span, 0, source.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable et = mCommentEdt.getText();
        int start = mCommentEdt.getSelectionStart();
        et.insert(start, ss);
        // Setting the edited text back triggers afterTextChanged, which updates startContent.
        mCommentEdt.setText(et);
        mCommentEdt.setSelection(ss.length() + start);
    }

    /**
     * Removes the single character before the selection end; at position 0 nothing changes.
     */
    @Override public void clickDelete() {
        Editable et = mCommentEdt.getText();
        int end = mCommentEdt.getSelectionEnd();
        if (end > 0) et.delete(end - 1, end);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Compares trimmed lengths. Example: going from "hi :)" (5) to "hi :" (4) counts as a shrink
     * and is passed to the emotion view's check. Deleting only a trailing space leaves the trimmed
     * length equal and triggers nothing.
     */
    @Override public void afterTextChanged(Editable editable) {
        String content = editable.toString().trim();
        if (startContent.length() > content.length()) {
            mEmotionView.checkLastIsEmotion(mCommentEdt, content, editable);
        } else if (startContent.length() < content.length()) {

        }
        startContent = content;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back closes the emotion panel first
        if (keyCode == KeyEvent.KEYCODE_BACK && mEmotionView.getVisibility() == View.VISIBLE) {
            mEmotionView.setVisibility(View.GONE);
            // Returning false here skips the default back handling, so the activity stays open
            // after the panel closes.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onResume() {
        super.onResume();
        // Reported each time the screen comes to the front, not only on first creation.
        GAUtil.sendScreen(getApplication(), "Moment Detail");
    }
}
