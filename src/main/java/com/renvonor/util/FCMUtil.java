/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with the app's state.
 * Topic names are built from a fixed prefix plus a user or talent id, or read from SystemConfig,
 * and the logged-in user comes from SPUtil. Single topics are added or removed directly, while a
 * full reset goes through unsubscribeAll: it deletes the Firebase instance ID on a worker thread
 * and only afterwards resubscribes the global topics and the ids in the server's followed list.
 */
package com.renvonor.util;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renvonor.common.SystemConfig;
import com.renvonor.common.http.HttpApi;
import com.renvonor.model.QueryResp;
import com.renvonor.model.entity.FollowInfo;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;

import java.io.IOException;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * FCM工具类
 */
public class FCMUtil {

    private FCMUtil() {

    }

    // 订阅属于用户的推送
    public static final String CHANNEL_ME = "user_";
    // 订阅主播推送
    public static final String CHANNEL_TALENT = "talent_";
    // 订阅全局推送
    private static final String CHANNEL_GLOBAL = "LiveBaze-global";

    /**
     * Subscribes only the constant global topic and ignores the context, unlike subscribeGlobal,
     * which reads the topic name from SystemConfig.
     */
    public static void init(Context context) {
        subscribe(CHANNEL_GLOBAL);
    }

    public static void subscribe(String channel) {
        FirebaseMessaging.getInstance().subscribeToTopic(channel);
    }

    /**
     * Builds the topic from the talent prefix, so id 42 becomes "talent_42".
     */
    public static void subscribe(Integer talent) {
        subscribe(CHANNEL_TALENT + talent);
    }

    public static void subscribeGlobal(Context context) {
        // Topic names come from SystemConfig, with the literal given as the argument to each
        // getter; the user topic follows only if a stored login exists.
        subscribe(SystemConfig.getConfigs(context).getPush_channel_all(CHANNEL_GLOBAL));
        subscribe(SystemConfig.getConfigs(context).getPush_channel_vip_talent("vip-talent"));

        // 订阅本id的推送
        UserInfo me = SPUtil.getUserLoginInfo(context);
        // Skipped when no login is stored or it carries no id; id 25 gives the topic "user_25".
        if (null != me && null != me.getId()) {
            subscribe(CHANNEL_ME + me.getId());
        }
    }

    public static void subscribeVip(Context context) {
        subscribe(SystemConfig.getConfigs(context).getPush_channel_vip_talent("vip-talent"));
    }

    public static void unSubscribeVip(Context context) {
        unsubscribe(SystemConfig.getConfigs(context).getPush_channel_vip_talent("vip-talent"));
    }

    /**
     * Mirrors subscribeGlobal but leaves the vip topic subscribed; unSubscribeVip removes that
     * one.
     */
    public static void unSubscribeGlobal(Context context) {
        unsubscribe(SystemConfig.getConfigs(context).getPush_channel_all(CHANNEL_GLOBAL));

        // 取消订阅本id的推送
        UserInfo me = SPUtil.getUserLoginInfo(context);
        if (null != me && null != me.getId()) {
            unsubscribe(CHANNEL_ME + me.getId());
        }
    }

    public static void unsubscribe(String channel) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(channel);
    }

    public static void subscribeTalents(Integer userId) {
        Logger.d("subscribe");

        // The query runs on the IO scheduler and its result is handled on the main thread; a
        // failure is only logged, so no talent topic is added.
        HttpApi.getInstance().getService().queryFollowedOrWatched(-1, 0, 0, userId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<QueryResp<FollowInfo<List<RoomInfo>>>>() {
                               @Override
                               public void call(QueryResp<FollowInfo<List<RoomInfo>>> resp) {
                                   // Nothing is subscribed unless the call succeeded and the
                                   // followed list is present and non-empty; a list [12, 40]
                                   // subscribes "talent_12" and "talent_40".
                                   if (resp.isSucc() && null != resp.getRecord() && null != resp.getRecord().getFollowed() && !resp.getRecord().getFollowed().isEmpty()) {
                                       List<Integer> followed = resp.getRecord().getFollowed();
                                       for (Integer talent : followed) {
                                           subscribe(talent);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.e("", throwable);
                            }
                        });
    }

    public static void unsubscribe(Integer talent) {
        unsubscribe(CHANNEL_TALENT + talent);
    }

    public static void unsubscribeTalents(Context context) {
        Logger.d("unsubscribe");

        // The global, vip and user topics are subscribed again once the deletion has finished,
        // since deleting the ID removes them too.
        // 不取消订阅全局消息
        unsubscribeAll(context, null);
    }

    /**
     * Deletes the instance ID with no resubscription, so every topic, the global ones included,
     * stays dropped until something subscribes again.
     */
    public static void unsubscribeAll() {
        unsubscribeAll(null, null);
    }

    /**
     * After the deletion, subscribes the global topics again when resubscribe is given, then the
     * talents that talentsOf follows when that is given.
     */
    private static void unsubscribeAll(final Context resubscribe, final Integer talentsOf) {
        // A new thread is used because deleteInstanceId blocks until the deletion is done, and the
        // resubscribe calls below must run only after it returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    // A failed deletion is only logged; the resubscribe steps below still run.
                    Logger.e("", e);
                }
                if (resubscribe != null) {
                    subscribeGlobal(resubscribe);
                }
                if (talentsOf != null) {
                    subscribeTalents(talentsOf);
                }
            }
        }).start();
    }

    /**
     * Drops every topic, then subscribes the global set for context and the talents that userId
     * follows.
     */
    public static void refreshTalents(Integer userId, Context context) {
        Logger.d("unsubscribe");
        unsubscribeAll(context, userId);
    }

}
