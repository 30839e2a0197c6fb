package com.renvonor.common.payment;

import android.content.Context;
import android.content.Intent;

import com.renvonor.ui.activity.RechargeActivity;
import com.renvonor.util.PhoneUtil;

public class PaymentUtil {
    /**
     * Starts RechargeActivity from mContext; a non-Activity context would need
     * FLAG_ACTIVITY_NEW_TASK, which is not set here.
     */
    public static void payment(Context mContext) {
        // result is not used; the recharge screen is always opened
        PhoneUtil.getPortalType(mContext);
        mContext.startActivity(new Intent(mContext, RechargeActivity.class));
    }
}
