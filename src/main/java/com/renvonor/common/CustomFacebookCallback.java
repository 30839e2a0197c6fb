/*
 * Logs the outcome of Facebook share or app-invite actions and does nothing else.
 */
package com.renvonor.common;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.renvonor.util.Logger;

public class CustomFacebookCallback implements FacebookCallback {
    @Override
    public void onSuccess(Object o) {
        // On success, only share and app-invite results are logged; any other result type passes
        // silently.
        if (o instanceof Sharer.Result) {
            Sharer.Result result=(Sharer.Result) o;
            Logger.d("onSuccess...... PostId: "+result.getPostId());
        }
        else if (o instanceof AppInviteDialog.Result) {
            Logger.d("onSuccess...... Invitation Sent Successfully!");
        }
    }

    @Override
    public void onCancel() {
        Logger.w("onCancel......");
    }

    @Override
    public void onError(FacebookException e) {
        // The exception is passed to the logger along with the message.
        Logger.e("onError...... ", e);
    }
}
