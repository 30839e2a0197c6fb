/*
 * Turns incoming Firebase messages into system notifications and in-app direct-message events. A
 * data message is parsed into fields of the service (title, message, type, sender, topics,
 * talentId); its topics and the user's notification settings set isShow, which is then cleared for
 * messages from the logged-in user or while streaming. Direct messages from other users are posted
 * on RxBus; shown direct messages go through createDirectMessageNotification, which loads the
 * sender's avatar before showNotification, and other shown messages go to createNotification,
 * which opens a live room. A message with only a notification payload always posts a plain
 * notification.
 */
package com.renvonor.common.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galmeto.priralix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvonor.common.RxBus;
import com.renvonor.common.SystemConfig;
import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.RxDirectMessage;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.DirectMessageDetailActivity;
import com.renvonor.ui.activity.LoadingActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.Logger;
import com.renvonor.util.SPUtil;

import org.apache.commons.lang3.StringUtils;

public class FCMMessageService extends FirebaseMessagingService {

    /**
     * Value of the data "type" field that marks a direct message.
     */
    private static final int TYPE_DIRECT_MESSAGE = 1;

    private String title;
    private String message;
    /**
     * -1 means the type was missing or not a number.
     */
    private int type = -1;
    private UserInfo sender;
    private String[] topics;
    /**
     * Room id handed to the live-room screen; may be null.
     */
    private Integer talentId;
    /**
     * Whether a visible notification is posted for the current message.
     */
    private boolean isShow = false;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Logger.d("fcm data: " + remoteMessage.getData());


        UserInfo user = SPUtil.getUserLoginInfo(this);
        // One service instance may handle several messages: nothing parsed from an earlier one
        // carries over.
        title = null;
        message = null;
        type = -1;
        sender = null;
        topics = null;
        talentId = null;
        isShow = false;


        // The data payload takes precedence; the notification payload is used only when data is
        // missing or empty.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            title = remoteMessage.getData().get("title");
            message = remoteMessage.getData().get("message");
            try {
                String origType = remoteMessage.getData().get("type");
                if (StringUtils.isNotBlank(origType)) {
                    // A non-numeric type is logged and ignored, so type stays -1
                    // (not a direct message).
                    type = Integer.valueOf(origType);
                }
            } catch (NumberFormatException e) {
                Logger.e("", e);
            }
            String origSender = remoteMessage.getData().get("sender");
            try {
                if (StringUtils.isNotBlank(origSender)) {
                    // Malformed sender JSON is logged and sender stays null, which turns off
                    // direct-message handling.
                    sender = new Gson().fromJson(origSender, UserInfo.class);
                }
            } catch (JsonSyntaxException e) {
                Logger.e("", e);
            }


            String origTopics = remoteMessage.getData().get("topics");
            try {
                if (StringUtils.isNotBlank(origTopics)) {
                    // Topics arrive as a JSON array of strings, e.g. ["talent_7"].
                    topics = new Gson().fromJson(origTopics, String[].class);
                }
            } catch (JsonSyntaxException e) {
                Logger.e("", e);
            }
            try {
                String origTalentId = remoteMessage.getData().get("talentId");
                if(StringUtils.isNotBlank(origTalentId)) {
                    talentId = Integer.valueOf(origTalentId);
                }
            }catch(NumberFormatException e) {
                Logger.e("", e);
            }

            // The first topic that passes sets isShow: the VIP topic needs the top setting, a
            // talent_ topic needs the follow setting, and any topic, blank or not, passes when
            // system notifications are on. A talent_ topic with follow off still shows if system
            // notifications are on. Without topics isShow stays false.
            if (topics != null) {
                for (String topic : topics) {
                    String vipTalentTopic = SystemConfig.getConfigs(this).getPush_channel_vip_talent("vip-talent");
                    if (StringUtils.isNotBlank(topic)) {
                        if (topic.equals(vipTalentTopic) && SPUtil.getTopNotification(this)) {
                            isShow = true;
                            break;
                        }
                        if (topic.startsWith("talent_") && SPUtil.getFollowNotification(this)) {
                            isShow = true;
                            break;
                        }
                        if(SPUtil.getSystemNotification(this)) {
                            isShow = true;
                            break;
                        }
                    } else {
                        if(SPUtil.getSystemNotification(this)) {
                            isShow = true;
                            break;
                        }
                    }
                }
            }
            if(title == null){
                title = "LiveBaze";
            }
            // Messages sent by the logged-in user are never shown to that user.
            if (user != null && sender != null && sender.getId().equals(user.getId())) {
                isShow = false;
            }

            // No notifications while streaming; the RxBus event below is still posted.
            if (SPUtil.getIsInsideStreaming(this)) {
                isShow = false;
            }

            // Forwarded to in-app listeners whether or not a notification follows.
            if (type == TYPE_DIRECT_MESSAGE && sender != null && user != null && !sender.getId().equals(user.getId())) {
                RxDirectMessage rxDirectMessage = new RxDirectMessage();
                rxDirectMessage.setSender(sender);
                rxDirectMessage.setMessage(message);
                RxBus.getInstance().post(rxDirectMessage);

            }

            if (isShow) {
                if (type == TYPE_DIRECT_MESSAGE && sender != null) {
                    String globalTopic = SystemConfig.getConfigs(this).getPush_channel_all("LiveBaze-global");
                    // Skips the notification when the chat with this sender is already open; -1
                    // from getIsInsideChat means no chat is open.
                    if (SPUtil.getIsInsideChat(this) == -1 | SPUtil.getIsInsideChat(this) != sender.getId()) {
                        // isShow can only be true when topics has at least one element, so
                        // topics[0] exists here; it must contain the user's id or else equal the
                        // global push channel.
                        if (user != null && topics != null && topics[0].contains(user.getId().toString())) {
                            createDirectMessageNotification();

                        } else {
                            if (globalTopic.equals(topics[0])) {
                                createDirectMessageNotification();
                            }
                        }
                    }
                } else {
                    createNotification();
                }
            }
        } else if (remoteMessage.getNotification() != null) {
            message = remoteMessage.getNotification().getBody();
            createNotification();

        }
    }

    private void createDirectMessageNotification() {

        // Sender id 1 or no avatar URL gives a notification without a large icon.
        if (sender.getId() == 1 || StringUtils.isBlank(sender.getHeadimg())) {
            showNotification(null);
        } else {

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .showImageForEmptyUri(R.mipmap.ic_launcher)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(100)
                    .build();

            // The load runs asynchronously and every outcome ends in showNotification, with the
            // bitmap only on success.
            ImageLoader.getInstance().loadImage(ImageUtil.head(this, this.sender.getHeadimg(), this.sender.getId(), "A"), options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    super.onLoadingComplete(imageUri, view, loadedImage);

                    showNotification(loadedImage);

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                    showNotification(null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    showNotification(null);
                }
            });
        }
    }

    private void showNotification(Bitmap senderImage) {
        Intent intent;

        // Tapping opens LoadingActivity unless config exists, no forced update is pending and a
        // user is logged in; then it opens the chat with the sender.
        if (SystemConfig.getConfigs(this) != null && isForceUpdateAvailable()) {
            intent = new Intent(this, LoadingActivity.class);
        } else if (SystemConfig.getConfigs(this) == null) {
            intent = new Intent(this, LoadingActivity.class);
        } else if (SPUtil.getUserLoginInfo(this) != null) {
            intent = new Intent(this, DirectMessageDetailActivity.class);
            intent.putExtra("intent_extra_userinfo", sender);
        } else {
            intent = new Intent(this, LoadingActivity.class);
        }


        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The sender id is both request code and notification id, so each sender has one
        // notification that newer messages from them replace; FLAG_ONE_SHOT lets the intent fire
        // once.
        PendingIntent resultIntent = PendingIntent.getActivity(this, sender.getId(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mNotificationBuilder;

        if (senderImage == null) {
            mNotificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(sender.getNickname())
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(notificationSoundURI)
                    .setContentIntent(resultIntent);
        } else {
            mNotificationBuilder = new NotificationCompat.Builder(this)
                    .setLargeIcon(senderImage)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(sender.getNickname())
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(notificationSoundURI)
                    .setContentIntent(resultIntent);
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(sender.getId(), mNotificationBuilder.build());
    }

    private void createNotification() {

        if (StringUtils.isBlank(title)) {
            title = "LiveBaze";
        }


        // A null talentId gives a RoomInfo without an id.
        Intent intent = new Intent(this, MobileRoomLiveActivity.class);
        RoomInfo roomInfo = new RoomInfo();
        roomInfo.setId(talentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("intent_extra_roominfo", roomInfo);

        // Request code 0 and notification id 0 are shared by all general notifications, so each
        // new one replaces the previous one.
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(notificationSoundURI)
                .setContentIntent(resultIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mNotificationBuilder.build());
    }

    /**
     * The first |-separated value of the Android app config decides: "1|x" returns true. A
     * non-numeric first value throws NumberFormatException, and config must be non-null.
     */
    public boolean isForceUpdateAvailable() {
        String[] values = SystemConfig.getConfigs(this).getApp_android().split("[|]");
        int force = Integer.valueOf(values[0]);
        return force == 1;
    }
}
