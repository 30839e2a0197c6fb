/*
 * Decides which live screen to open for a room. It compares the logged-in user, as read by SPUtil,
 * with the room or talent id. On a match it opens CameraLiveActivity, the user's own room, with no
 * extras. Otherwise it opens MobileRoomLiveActivity with a RoomInfo under the extra key
 * "intent_extra_roominfo".
 */
package com.renvonor.ui;

import android.content.Context;
import android.content.Intent;

import com.renvonor.model.entity.RoomInfo;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.activity.CameraLiveActivity;
import com.renvonor.ui.activity.MobileRoomLiveActivity;
import com.renvonor.util.SPUtil;

public class Room {
    /**
     * 进入直播房间
     *
     * @param context
     * @param roomInfo
     */
    public static void enter(Context context, RoomInfo roomInfo) {
        // A null context makes the call do nothing; no screen is started.
        if (context != null) {
            UserInfo info = SPUtil.getUserLoginInfo(context);
            // 进入自己的房间
            if (info != null && info.getId().equals(roomInfo.getId())) {
                context.startActivity(new Intent(context, CameraLiveActivity.class));
            } else { // 进入其他主播房间
                Intent intent = new Intent(context, MobileRoomLiveActivity.class);
                // putExtra only accepts RoomInfo here because it is Serializable or Parcelable.
                intent.putExtra("intent_extra_roominfo", roomInfo);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 进入直播房间
     *
     * @param context
     * @param talentId
     */
    public static void enter(Context context, Integer talentId) {
        if (context != null) {
            UserInfo info = SPUtil.getUserLoginInfo(context);
            // 进入自己的房间
            if (info != null && info.getId().equals(talentId)) {
                context.startActivity(new Intent(context, CameraLiveActivity.class));
            } else { // 进入其他主播房间
                Intent intent = new Intent(context, MobileRoomLiveActivity.class);
                // Only the id is filled in on a new RoomInfo, so the receiving screen gets just
                // the talent id and default values for everything else.
                RoomInfo roomInfo = new RoomInfo();
                roomInfo.setId(talentId);
                intent.putExtra("intent_extra_roominfo", roomInfo);
                context.startActivity(intent);
            }
        }
    }
}
