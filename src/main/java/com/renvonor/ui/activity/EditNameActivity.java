/*
 * Lets the user edit a nickname and sends it to the server with changeUserInfo. The starting name
 * arrives in the NAME_KEY extra, and onCreate puts it in the field and prepares a progress dialog.
 * clickSave trims the input and rejects an empty result. Otherwise it runs the request on an IO
 * thread and handles the reply on the main thread, adding the subscription to the inherited
 * compositeSubscription. On success the trimmed name goes back to the caller as a RESULT_OK extra
 * under the same key and the screen closes; a server failure shows the server's message instead.
 */
package com.renvonor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.galmeto.priralix.R;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.BaseResp;
import com.renvonor.ui.widget.ProgressDialog;
import com.renvonor.ui.widget.ToastHelper;
import com.renvonor.util.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EditNameActivity extends BaseActivity {

    /**
     * Key for both the incoming starting name and the edited name returned in the result Intent.
     */
    public static final String NAME_KEY = "name";

    private EditText mNameEdt;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.ty_me_editname;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNameEdt = (EditText)findViewById(R.id.editname_edt);
        // A missing extra gives null, which TextView treats as empty text.
        mNameEdt.setText(getIntent().getStringExtra(NAME_KEY));
        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so only the success or error callback can close it while the request is
        // running.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Saving...");

    }

    /**
     * Clears the field; a save right after this is refused by the empty check in clickSave.
     */
    public void clickDelete(View view) {
        mNameEdt.setText("");
    }

    public void clickSave(View view) {
        // Trimming makes whitespace-only input count as empty, e.g. "   " becomes "" and is
        // rejected.
        String name = mNameEdt.getText().toString().trim();
        if ("".equals(name)) {
            ToastHelper.showToast(this, getString(R.string.input_your_name));
        } else {
            mProgressDialog.show();
            // Only the fourth argument carries a value; the name goes in that position and the
            // other arguments are null.
            compositeSubscription.add(HttpApi.getInstance().getService()
                    .changeUserInfo(null, null, null, name, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<BaseResp>() {
                        @Override
                        public void call(final BaseResp resp) {
                            mProgressDialog.dismiss();
                            // The activity finishes only on success; on failure the typed name
                            // stays so the user can try again.
                            if (resp.isSucc()) {
                                Intent intent = new Intent();
                                // The trimmed name, not the raw text, is returned to the caller.
                                intent.putExtra(NAME_KEY, name);
                                setResult(RESULT_OK, intent);
                                ToastHelper.showToast(EditNameActivity.this, "Nickname Changed");
                                EditNameActivity.this.finish();
                            } else {
                                ToastHelper.showToast(EditNameActivity.this, resp.getReturnMsg());
                                if (resp.isSessionExpired()) {
                                    //token过期，跳到登录界面
                                    startActivity(new Intent(EditNameActivity.this, LoginActivity.class));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.e("", throwable);
                            // Dismissed here as well, so the user can press save again after a
                            // network failure.
                            mProgressDialog.dismiss();
                            ToastHelper.showToast(EditNameActivity.this, "Network error!");
                        }
                    }));
        }
    }


}
