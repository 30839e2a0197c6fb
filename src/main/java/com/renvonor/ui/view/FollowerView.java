package com.renvonor.ui.view;

import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;

import java.util.List;

/**
 * What FollowerPresenter reports back to the followers screen. refresh is the flag the query was
 * started with.
 */
public interface FollowerView {

    void queryFollowerSucc(boolean refresh, QueryResp<FollowInfo<List<UserInfo>>> resp);

    void queryFollowerFailed(String resultMsg);
}
