package com.renvonor.model;

import com.renvonor.common.http.HttpApi;

/**
 * Envelope of every HTTP reply: returnCode and returnMsg. HttpApi names the codes:
 * HttpApi.SUCCESS for success and HttpApi.SESSION_EXPIRED for an expired session.
 */
public class BaseResp {
    private String returnCode;// 返回码
    private String returnMsg;// 返回信息

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    /**
     * True when the server answered HttpApi.SUCCESS.
     */
    public boolean isSucc() {
        return HttpApi.SUCCESS.equals(returnCode);
    }

    /**
     * True when the server answered HttpApi.SESSION_EXPIRED, i.e. the user must log in again.
     */
    public boolean isSessionExpired() {
        return HttpApi.SESSION_EXPIRED.equals(returnCode);
    }
}
