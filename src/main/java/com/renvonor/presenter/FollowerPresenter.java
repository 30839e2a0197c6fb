package com.renvonor.presenter;

import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.view.FollowerView;
import com.renvonor.util.Logger;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads a user's followers page by page for FollowerView.
 */
public class FollowerPresenter {

    /**
     * um/queryconcern arguments: queryType 2 returns the list itself (not only ids), concernType 1
     * is the follow relation (2 would be watch history).
     */
    private static final int QUERY_TYPE_LIST = 2;
    private static final int CONCERN_TYPE_FOLLOW = 1;

    private FollowerView view;

    public FollowerPresenter(FollowerView view) {
        this.view = view;
    }

    /**
     * Asks for pageSize followers of userId starting at start. The answer goes to
     * queryFollowerSucc(refresh, resp), a failed reply or a network error to queryFollowerFailed.
     * The caller keeps the returned subscription so it can cancel it.
     */
    public Subscription queryFollow(final boolean refresh, int start, int pageSize, Integer userId) {
        return HttpApi.getInstance().getService().queryFollow(QUERY_TYPE_LIST, start, pageSize, userId, CONCERN_TYPE_FOLLOW)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<UserInfo>>>>() {
                    @Override
                    public void call(QueryResp<FollowInfo<List<UserInfo>>> resp) {
                        if (resp.isSucc() && resp.getRecord() != null) {
                            view.queryFollowerSucc(refresh, resp);
                        } else {
                            view.queryFollowerFailed(resp.getReturnMsg());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger.e("", throwable);
                        view.queryFollowerFailed(HttpApi.NETWORK_ERROR_MSG);
                    }
                });
    }
}
