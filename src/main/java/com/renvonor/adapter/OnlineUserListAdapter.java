/*
 * Shows the users of a room as list rows, each with an avatar, name, id, level image, an arrow and
 * a hidden menu of five actions. getView recycles a ViewHolder through TagHelper key 1. It tags
 * each menu item with the row's UserInfo under key 21 and routes clicks to the listener with a
 * MENU_ code. Every bind collapses the menu, and the logged-in user's own row hides its arrow.
 * openMenu expands or collapses one row's menu and swaps the arrow image; openedView only stores
 * the row the caller marks as open.
 */
package com.renvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.priralix.R;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.ui.widget.CircleImageView;
import com.renvonor.util.ImageUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;

import java.util.List;

public class OnlineUserListAdapter extends BaseAdapter {

    private Context context;
    private List<UserInfo> userInfos;
    private LayoutInflater inflater;
    private OnUserMenuClickListener listener;
    /**
     * Only read and written through its getter and setter; the adapter never sets it itself.
     */
    private View openedView;


    /**
     * Codes sent as the second argument of onUserMenuClick; they do not follow menu order, since
     * MUTE is 4 and BOOT is 3.
     */
    public static final int MENU_GIVE = 1;
    public static final int MENU_CHAT = 2;
    public static final int MENU_MUTE = 4;
    public static final int MENU_BOOT = 3;
    public static final int MENU_PROFILE = 5;



    /**
     * The receiver gets the clicked menu item, whose UserInfo sits under tag key 21.
     */
    public interface OnUserMenuClickListener {
        public void onUserMenuClick(View v, int what);
    }

    public OnlineUserListAdapter(Context context, List<UserInfo> list,
                                 OnUserMenuClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.userInfos = list;
        this.context = context;
        this.listener = listener;
    }

    public View getOpenedView() {
        return openedView;
    }

    public void setOpenedView(View openedView) {
        this.openedView = openedView;
    }

    @Override
    public int getCount() {
        return userInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the UserInfo at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Filled by findViewById only when a row is first inflated; recycled rows reuse these
     * references.
     */
    static class ViewHolder {
        CircleImageView avatorImgv;
        TextView userNameTv;
        ImageView levelImgv;
        TextView idTv;
        ImageView arrowImgv;
        LinearLayout menuLlay;
        LinearLayout uMenuGive;
        LinearLayout uMenuChat;
        LinearLayout uMenuMute;
        LinearLayout uMenuBoot;
        LinearLayout uMenuProfile;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh = null;
        View view = convertView;

        if (view == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.ty_user_list_item, null);
            vh.avatorImgv = (CircleImageView) view.findViewById(R.id.user_list_item_avatorimgv);
            vh.userNameTv = (TextView) view.findViewById(R.id.user_list_item_username_tv);
            vh.levelImgv = (ImageView) view.findViewById(R.id.user_list_item_level_imgv);
            vh.idTv = (TextView) view.findViewById(R.id.user_list_item_id);
            vh.arrowImgv = (ImageView) view.findViewById(R.id.user_list_arrow_imgv);
            vh.menuLlay = (LinearLayout) view.findViewById(R.id.user_list_item_menu);
            vh.uMenuGive = (LinearLayout) view.findViewById(R.id.user_list_menu_give);
            vh.uMenuChat = (LinearLayout) view.findViewById(R.id.user_list_menu_chat);
            vh.uMenuMute = (LinearLayout) view.findViewById(R.id.user_list_menu_mute);
            vh.uMenuBoot = (LinearLayout) view.findViewById(R.id.user_list_menu_boot);
            vh.uMenuProfile = (LinearLayout) view.findViewById(R.id.user_list_menu_profile);
            // openMenu reads the holder back from the same key 1, so any row built here can be
            // opened.
            TagHelper.setTag(view, 1, vh);
        } else {
            vh = (ViewHolder) TagHelper.getTag(view, 1);
        }

        UserInfo entry = userInfos.get(position);

        vh.userNameTv.setText(entry.getNickname());
        // Concatenation with an empty string turns the id into text whatever its type; a null id
        // prints "null".
        vh.idTv.setText("" + entry.getId());

        ImageUtil.loadImageByUrl(vh.avatorImgv, ImageUtil.head(context, entry.getHeadimg(), entry.getId(), "B"));
        ImageUtil.loadImageByUrl(vh.levelImgv, ImageUtil.userLvl(context, entry.getLevel()));

        // The entry is re-tagged and a fresh listener set on every bind, so a recycled row reports
        // the user it now shows, not the one it was inflated for.
        TagHelper.setTag(vh.uMenuGive, 21, entry);
        vh.uMenuGive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is called without a null check, so the adapter needs a non-null
                // listener before any menu item is clicked.
                listener.onUserMenuClick(v, MENU_GIVE);
            }
        });

        TagHelper.setTag(vh.uMenuChat, 21, entry);
        vh.uMenuChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_CHAT);
            }
        });
        TagHelper.setTag(vh.uMenuMute, 21, entry);
        vh.uMenuMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_MUTE);
            }
        });
        TagHelper.setTag(vh.uMenuBoot, 21, entry);
        vh.uMenuBoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_BOOT);
            }
        });
        TagHelper.setTag(vh.uMenuProfile, 21, entry);
        vh.uMenuProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(v, MENU_PROFILE);
            }
        });

        // 调初始化菜单状态
        vh.menuLlay.setVisibility(View.GONE);

        // 如果是自己则不需要显示箭头
        UserInfo loginInfo = SPUtil.getUserLoginInfo(context);
        // With no stored login info every row shows the arrow; ids are compared with equals, so a
        // stored login whose id is null throws here.
        if (loginInfo != null && loginInfo.getId().equals(entry.getId())) {
            vh.arrowImgv.setVisibility(View.GONE);
        } else {
            // Resets to the normal arrow because a recycled row may still show the pressed image
            // set by openMenu.
            vh.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_normal);
            vh.arrowImgv.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Expects a row root returned by getView and does nothing when no holder is found under key 1.
     * The open state is not remembered, so the next getView for that row collapses the menu again.
     */
    public void openMenu(View v, boolean isOpened) {
        ViewHolder vh = (ViewHolder) TagHelper.getTag(v, 1);
        if (vh != null) {
            if (isOpened) {
                vh.menuLlay.setVisibility(View.VISIBLE);
                vh.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_pressed);
            } else {
                vh.menuLlay.setVisibility(View.GONE);
                vh.arrowImgv.setImageResource(R.mipmap.ty_room_mem_arrow_normal);
            }
        }
    }
}
