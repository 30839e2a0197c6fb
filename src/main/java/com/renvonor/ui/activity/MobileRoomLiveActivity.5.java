package com.renvonor.ui.activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import butterknife.BindView;

import com.badoo.mobile.util.WeakHandler;
import com.galmeto.priralix.R;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;
import com.renvonor.adapter.LiveGiftAdapter;
import com.renvonor.adapter.LiveMessageAdapter;
import com.renvonor.adapter.LiveUserAdapter;
import com.renvonor.model.entity.UserInfo;
import com.renvonor.model.entity.UserRankInfo;
import com.renvonor.ui.WrapContentLinearLayoutManager;
import com.renvonor.ui.advancedice.Dices;
import com.renvonor.ui.fragment.RankingTabsFragment;
import com.renvonor.ui.hearts.BubbleSurface;
import com.renvonor.ui.view.MobileRoomGiftView;
import com.renvonor.ui.view.MobileRoomGiftViewLand;
import com.renvonor.ui.widget.LoadingView;
import com.renvonor.util.Logger;
import com.renvonor.util.PhoneUtil;
import com.renvonor.util.SPUtil;
import com.renvonor.util.TagHelper;
import java.util.ArrayList;
import java.util.List;

import net.priralix.socket.CometClient;
import net.priralix.socket.MessageReceiver;
import net.priralix.socket.bean.FansInfo;
import net.priralix.socket.message.DiceDisplayMessage;
import net.priralix.socket.message.DisplayMessage;
import net.priralix.socket.message.Enter;
import net.priralix.socket.message.FollowDisplayMessage;
import net.priralix.socket.message.Gift;
import net.priralix.socket.message.LikeMessage;
import net.priralix.socket.message.Notice;
import net.priralix.socket.message.RoomManagerDisplayMessage;
import net.priralix.socket.message.RoomManagerMessage;
import net.priralix.socket.message.SuperFansPublish;
import net.priralix.socket.message.Text;
import net.priralix.socket.message.UserPublish;
import net.priralix.socket.message.Video;

import org.apache.commons.lang3.StringUtils;

public class MobileRoomLiveActivity extends BaseActivity implements View.OnTouchListener, LiveUserAdapter.OnClickOnlineUserListener, LiveMessageAdapter.OnClickOnlineUserChatListener, MobileRoomGiftView.OnSendGiftListener, MobileRoomGiftView.OnClickGiftViewBackgroundListener, MobileRoomGiftViewLand.OnSendGiftListenerLand, MobileRoomGiftViewLand.OnClickGiftViewBackgroundListenerLand, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnInfoListener, PLMediaPlayer.OnBufferingUpdateListener, PLMediaPlayer.OnVideoSizeChangedListener {
	/**
	 * Cost to deduct when this user's own gift comes back from the socket; 0 means nothing is
	 * pending.
	 */
	private int giftMoney;
	private boolean isConnected;
	private Integer talentId;
	private String videoUrl;
	private UserInfo mTalentInfo;
	private UserInfo mUserInfo;
	private List<DisplayMessage> msgs;
	private List<Gift> gifts;
	private List<UserInfo> onlineUsers;
	private List<UserRankInfo> mUserRanks;
	List<FansInfo> currentRankingList;
	List<FansInfo> totalRankingList;
	/**
	 * Kept in step with onlineUsers: both are cleared and filled together, and an entry is removed
	 * from both together.
	 */
	private List<Integer> onlineUsersIds;
	private LiveMessageAdapter msgAdapter;
	private LiveGiftAdapter giftAdapter;
	private LiveUserAdapter onlineUserAdapter;
	/**
	 * Used as the index of the furthest message seen when counting unread messages.
	 */
	private int maxScrolledPosition;
	private CometClient client;
	private WrapContentLinearLayoutManager chatLayoutManager;
	private AlertDialog alertDialog;
	private WeakHandler adapterHandler;
	private WeakHandler handler;
	boolean roomLoaded;
	/**
	 * While true, incoming messages make no bubbles and roll no dice.
	 */
	public static boolean isFragmentViewActive;
	@BindView(R.id.streamLoading)
	LoadingView mLoadingView;
	@BindView(R.id.ivTop)
	ImageView ivTop;
	@BindView(R.id.ivBottom)
	ImageView ivBottom;
	@BindView(R.id.mobile_room_gift_view)
	MobileRoomGiftView mobileRoomGiftView;
	@BindView(R.id.mobile_room_bg)
	ImageView roomBg;
	@BindView(R.id.mobile_room_no_live)
	TextView roomNoLive;
	@BindView(R.id.pl_video_view)
	PLVideoView plVideoView;
	@BindView(R.id.mobile_room_online_number)
	TextView roomOnlineTx;
	@BindView(R.id.mobile_room_messages)
	RecyclerView msgRv;
	@BindView(R.id.mobile_room_gift_rv)
	RecyclerView giftRv;
	@BindView(R.id.mobile_room_gift_layout)
	FrameLayout liveGiftLy;
	@BindView(R.id.chat_box_unread_count)
	TextView unreadMsgTv;
	@BindView(R.id.chat_box_unread_msg)
	LinearLayout unreadMsgLl;
	@BindView(R.id.image_surface)
	BubbleSurface bubbleSurface;
	@BindView(R.id.mobile_room_gift_view_land)
	MobileRoomGiftViewLand mobileRoomGiftViewLand;


	private Runnable mRunnable;
	Dices diceBox;

	// Notifies an adapter about an inserted or changed item, unless the activity is destroyed
	private class AdapterRunnable implements Runnable {
		public static final int TYPE_CHANGE = 2;
		public static final int TYPE_INSERT = 1;
		private RecyclerView.Adapter adapter;
		private int position;
		private int type;

		public AdapterRunnable(RecyclerView.Adapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
			// The two-argument constructor always means an insert.
			type = TYPE_INSERT;
		}

		public AdapterRunnable(RecyclerView.Adapter adapter, int position, int type) {
			this.adapter = adapter;
			this.position = position;
			this.type = type;
		}

		@Override
		public void run() {
			// The activity may be destroyed between posting and running, so the check happens at
			// run time.
			if (!isDestroy) {
				if (type == TYPE_INSERT) {
					adapter.notifyItemInserted(position);
				} else if (type == TYPE_CHANGE) {
					adapter.notifyItemChanged(position);
				}
			}
		}
	}

	private void initSocket() {
		// The Retry button on a type 3 notice calls this method again; closing the old client
		// first keeps two connections from running at once.
		if (client != null) {
			client.close();
		}
		client = null;
		mUserInfo = SPUtil.getUserLoginInfo(this);
		// A visitor with no stored login connects with id 0 and an empty auth code.
		client = new CometClient("203.0.113.10", talentId, mUserInfo != null ? mUserInfo.getId() : 0, mUserInfo != null ? mUserInfo.getAuthCode() : "", PhoneUtil.getPortalType(this), PhoneUtil.getLatitude(this), PhoneUtil.getLongitude(this));
		client.start();
		client.registerReceiver("*", new MessageReceiver<net.priralix.socket.message.Message>() {
			@Override
			public void receive(net.priralix.socket.message.Message msg) {
				// Messages that arrive after destroy or during finish are dropped so no views are
				// touched.
				if (isDestroy || isFinishing()) return;
				Logger.d("message from socket: " + msg);
				// Bubbles are shown only while no fragment view is active.
				if (!isFragmentViewActive) {
					bubbleSurface.setVisibility(View.VISIBLE);
				}
				// Reload the stored login info
				mUserInfo = SPUtil.getUserLoginInfo(MobileRoomLiveActivity.this);
				// Make a bubble unless the message comes from the current user
				if (mUserInfo == null || !mUserInfo.getId().equals(msg.getFromUser())) {
					makeBubble();
				}
				if (msg instanceof Text) {
					Text textMsg = (Text) msg;
					msgs.add(textMsg);
					// Scroll to bottom (and hide unread message notification box) if user is at the bottom of messages.
					// Otherwise notify number of new messages but do not scroll.
					if (chatLayoutManager.findLastVisibleItemPosition() == msgs.size() - 2) {
						unreadMsgLl.setVisibility(View.GONE);
						msgRv.smoothScrollToPosition(msgs.size() - 1);
					}else {
						if ((msgs.size() - 1) - maxScrolledPosition > 0) {
							unreadMsgLl.setVisibility(View.VISIBLE);
						}
						// Unread count is the newest index minus the furthest index seen. For
						// example, 12 messages with maxScrolledPosition 8 gives 11 - 8 = 3. The
						// box is shown only when this is positive, but the text is set either way.
						unreadMsgTv.setText(String.valueOf((msgs.size() - 1) - maxScrolledPosition));
					}

					// The notify is posted, not run here, so it happens after this callback
					// returns. AdapterRunnable checks isDestroy again when it runs.
					adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));

				} else if (msg instanceof LikeMessage) {
					msgs.add((LikeMessage) msg);
					adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
					msgRv.smoothScrollToPosition(msgs.size());
				}
				else if (msg instanceof Enter) {
					Enter enterMsg = (Enter) msg;
					msgs.add(enterMsg);
					adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
					msgRv.smoothScrollToPosition(msgs.size());
				} else if (msg instanceof Video) {
					// isConnected becomes true on any Video message and goes back to false on a
					// type 3 notice.
					isConnected = true;
					Video videoMsg = (Video) msg;
					if (videoMsg.isLive()) {
						videoUrl = videoMsg.getUrl();
						Logger.d("room videoUrl：" + videoUrl);
						// A live room with a blank URL shows the same no-live state as a room that
						// is not live.
						if (StringUtils.isBlank(videoUrl)) {
							plVideoView.setVisibility(View.GONE);
							roomNoLive.setVisibility(View.VISIBLE);
							mLoadingView.setVisibility(View.GONE);
							roomBg.setVisibility(View.VISIBLE);
						} else {
							plVideoView.setVisibility(View.VISIBLE);
							plVideoView.setVideoPath(videoUrl);
							plVideoView.start();
							roomNoLive.setVisibility(View.GONE);
							roomBg.setVisibility(View.GONE);
						}
					}else {
						roomBg.setVisibility(View.VISIBLE);
						plVideoView.setVisibility(View.GONE);
						plVideoView.stopPlayback();
						plVideoView.getSurfaceView().setBackgroundResource(R.drawable.back_video);
						roomNoLive.setVisibility(View.VISIBLE);
						mLoadingView.setVisibility(View.GONE);
					}

					// The room counts as loaded on every Video message, live or not, and the list
					// load runs each time.
					roomLoaded = true;
					ivTop.setVisibility(View.GONE);
					ivBottom.setVisibility(View.GONE);
					loadRoomList();
				} else if (msg instanceof Gift) {
					int c = 0;
					Gift gift = (Gift) msg;
					msgs.add(gift);
					adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
					msgRv.smoothScrollToPosition(msgs.size());
					if (!gifts.isEmpty()) {
						for (int i = 0; i < gifts.size(); i++) {
							// Gifts with the same name and the same sender share one row, and the
							// row's count goes up by one. The break means c is never more than 1.
							if (gift.getName().equals(gifts.get(i).getName()) && gift.getFromUser().equals(gifts.get(i).getFromUser())) {
								gifts.get(i).setNum(gifts.get(i).getNum() + 1);
								adapterHandler.post(new AdapterRunnable(giftAdapter, i, AdapterRunnable.TYPE_CHANGE));
								c++;
								break;
							}
						}
						if (c <= 0) {
							gifts.add(gift);
							adapterHandler.post(new AdapterRunnable(giftAdapter, gifts.size() - 1, AdapterRunnable.TYPE_CHANGE));
						}
					}else {
						gifts.add(gift);
						adapterHandler.post(new AdapterRunnable(giftAdapter, gifts.size() - 1, AdapterRunnable.TYPE_CHANGE));
					}
					giftRv.setVisibility(View.VISIBLE);
					giftRv.smoothScrollToPosition(gifts.size());
					liveGiftLy.setVisibility(View.VISIBLE);
					// The handler is kept as tag 3 on the gift layout so every gift reuses it.
					// Removing the pending mRunnable before posting restarts the 5000 ms
					// countdown, so it runs 5 seconds after the latest gift.
					WeakHandler handler = (WeakHandler) TagHelper.getTag(liveGiftLy, 3);
					if (handler == null) {
						handler = new WeakHandler();
					}else {
						handler.removeCallbacks(mRunnable);
					}

					handler.postDelayed(mRunnable, 5000);
					TagHelper.setTag(liveGiftLy, 3, handler);
					// The pending cost is deducted only when this user's own gift comes back. It
					// is then reset to 0, so later echoes of the same user's gifts deduct nothing.
					if (mUserInfo != null && gift.getFromUser().equals(mUserInfo.getId()) && giftMoney != 0) {
						mUserInfo.setMoney(mUserInfo.getMoney() - giftMoney);
						Logger.i("Has sent gift, latest money: " + mUserInfo.getMoney());
						SPUtil.saveUserLoginInfo(MobileRoomLiveActivity.this, mUserInfo);
						mobileRoomGiftView.updateMoney(mUserInfo.getMoney());
						mobileRoomGiftViewLand.updateMoney(mUserInfo.getMoney());
						giftMoney = 0;
					}
				} else if (msg instanceof Notice) {
					Notice notice = (Notice) msg;
					String message;
					switch (notice.getType()) {
						case 1:
							message = "You have been muted";
							if (StringUtils.isNotBlank(notice.getSender())) {
								// For mute notices, record 5 reads as five minutes, 60 as one
								// hour, and anything else as one day. The notice goes into the
								// chat only when a sender is named.
								msgAdapter.setKickForTime(notice.getRecord());
								if (notice.getRecord() == 5) {
									message = "You have been muted by " + notice.getSender() + " for 5 minutes";
								} else if (notice.getRecord() == 60) {
									message = "You have been muted by " + notice.getSender() + " for 1 hour";
								} else {
									message = "You have been muted by " + notice.getSender() + " for 1 day";
								}
								msgs.add(notice);
								adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
								msgRv.smoothScrollToPosition(msgs.size());
							}
							// The mute dialog is skipped when the event type is 1.
							if (1 != notice.getEventType()) {
								alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(message).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
								alertDialog.setCancelable(true);
								alertDialog.show();
							}
							break;
						case 2:
							// Removing during the for-each is followed at once by break; going on
							// iterating after the remove would throw
							// ConcurrentModificationException.
							for (UserInfo onlineUser : onlineUsers) {
								if (onlineUser.getId().equals(msg.getToUser())) {
									onlineUsers.remove(onlineUser);
									onlineUsersIds.remove(onlineUser.getId());
									LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
									break;
								}
							}
							// With event type 1, the boot only adds a chat entry: no dialog is
							// shown and the activity stays open.
							if (1 == notice.getEventType()) {
								msgAdapter.setKickForTime(notice.getRecord());
								msgs.add(notice);
								adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
								msgRv.smoothScrollToPosition(msgs.size());
								break;
							}
							msgAdapter.setKickForTime(notice.getRecord());
							// Record 60 reads as one hour, -1 as permanent, and any other value as
							// one day.
							if (notice.getRecord() == 60) {
								message = "You have been booted by " + notice.getSender() + " for 1 hour";
							} else if (notice.getRecord() == -1) {
								message = "You have been booted by " + notice.getSender() + " permanently";
							} else {
								message = "You have been booted by " + notice.getSender() + " for 1 day";
							}
							if (StringUtils.isEmpty(notice.getDesc())) {
								alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setCancelable(false).setMessage(message).setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create();
								alertDialog.setCancelable(false);
								alertDialog.show();
							} else {
								// For this exact description, the activity also finishes by itself
								// after 3000 ms without waiting for the button.
								if (notice.getDesc().contains("Admission denied! User has been kicked out by VIP user")) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											finish();
										}
									}, 3000);
								}
								alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setCancelable(false).setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										finish();
									}
								}).create();
								alertDialog.setCancelable(false);
								alertDialog.show();
							}
							break;
						case 3:
							// Type 3 marks the room as disconnected. Retry rebuilds the socket,
							// and Cancel closes the activity.
							isConnected = false;
							alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(notice.getDesc()).setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									initSocket();
								}
							}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									finish();
								}
							}).create();
							alertDialog.setCancelable(false);
							alertDialog.show();
							break;
						// Types 4 and 5 show the description with a button that only closes the
						// dialog. The dialog can't be cancelled by other means.
						case 4:
						case 5:
							alertDialog = new AlertDialog.Builder(MobileRoomLiveActivity.this).setMessage(notice.getDesc()).setPositiveButton(R.string.common_sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {

								}
							}).create();
							alertDialog.setCancelable(false);
							alertDialog.show();
							break;
					}
				} else if (msg instanceof UserPublish) {
					UserPublish pub = (UserPublish) msg;
					int uNumber = pub.getContent().getTotalCount();
					// The shown online count is never below 1, even if the server reports 0 or
					// less.
					if (uNumber < 1) {
						uNumber = 1;
					}
					roomOnlineTx.setText(String.valueOf(uNumber));
					ArrayList<net.priralix.socket.bean.UserInfo> result = pub.getContent().getUsers();
					// Each publish replaces the whole list, and the talent is left out of it.
					onlineUsers.clear();
					onlineUsersIds.clear();
					if (result != null) {
						for (net.priralix.socket.bean.UserInfo user : result) {
							if (!user.getId().equals((talentId))) {
								UserInfo userInfo = new UserInfo();
								userInfo.setId(user.getId());
								userInfo.setNickname(user.getNickname());
								userInfo.setHeadimg(user.getHeadimg());
								userInfo.setLevel(user.getLevel());
								onlineUsers.add(userInfo);
								onlineUsersIds.add(user.getId());
							}
						}
					}
					LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
				} else if (msg instanceof SuperFansPublish) {
					SuperFansPublish fansPublish = (SuperFansPublish) msg;
					currentRankingList = (List) fansPublish.getContent().get("fans");
					totalRankingList = (List) fansPublish.getContent().get("superFans");
					RankingTabsFragment rankingTabsFragment = (RankingTabsFragment) getSupportFragmentManager().findFragmentByTag("fanranking");
					// The ranking fragment is updated only while it is attached under the tag
					// "fanranking".
					if (rankingTabsFragment != null) {
						rankingTabsFragment.updateRankingView(currentRankingList, totalRankingList, mTalentInfo.getRoomexper());
					}
						LiveUserAdapter.notifyUserRankChanged(onlineUsers, currentRankingList, mUserRanks, onlineUserAdapter);
					notifyTotalDiamondsChanged();
				} else if (msg instanceof FollowDisplayMessage) {
					if (((FollowDisplayMessage) msg).isFollow()) {
						// The current user sees a personal follow message
						if (mUserInfo != null && mTalentInfo != null && mUserInfo.getNickname().equalsIgnoreCase(((FollowDisplayMessage) msg).getSender())) {
							msgAdapter.setCustomFollowMessage("You are now following " + mTalentInfo.getNickname());
						} else {
							// All others see default message
							msgAdapter.setCustomFollowMessage("News: " + ((FollowDisplayMessage) msg).getSender() + " became a fan. Won't miss the next Live");
						}
						msgs.add(((FollowDisplayMessage) msg));
						adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
						msgRv.smoothScrollToPosition(msgs.size());
					}
				}  else if (msg instanceof DiceDisplayMessage) {
					String outcome = ((DiceDisplayMessage) msg).getOutcome();
					// Dice messages are ignored entirely while diceBox is null. The dice animation
					// runs only when no fragment view is active.
					if (diceBox != null) {
						if (!isFragmentViewActive) {
							rollDice(outcome);
						}
						msgAdapter.setDiceOutcome(outcome + "");
						msgs.add(((DiceDisplayMessage) msg));
						adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
						msgRv.smoothScrollToPosition(msgs.size());
					}
				}
				else if (msg instanceof RoomManagerDisplayMessage) {
					RoomManagerDisplayMessage rmDisplayMessage = (RoomManagerDisplayMessage) msg;
					// Promotions are shown to everyone, other changes only to the affected user
					if (rmDisplayMessage.getOperateType() == RoomManagerMessage.PROMOTE || (mUserInfo != null && mUserInfo.getId().equals(rmDisplayMessage.getToUser()))) {
						msgs.add(((RoomManagerDisplayMessage) msg));
						adapterHandler.post(new AdapterRunnable(msgAdapter, msgs.size() - 1));
						msgRv.smoothScrollToPosition(msgs.size());
					}
				}
			}
		});
	}
}
