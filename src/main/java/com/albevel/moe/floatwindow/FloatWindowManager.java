/*
 * Draws three overlay windows over other apps through the system WindowManager: a small floating
 * view, a full-screen big view, and a touch-through danmaku strip across the top third of the
 * screen. It also turns incoming chat command messages into system dialogs and toasts.
 * showFloatWindow is the entry point. It checks overlay permission, registers this object for new
 * command messages, adds the small window, and then resolves the chat room for
 * MoeApplication.curPackageName, either from the local dao or from the getRoom API. Once the room
 * is known it optionally adds the danmaku strip, joins the room and wires the strip's listener.
 * removeFloatWindow undoes all of this, and every create/remove pair relies on the null state of
 * the view fields held by the single instance.
 */
package com.albevel.moe.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.google.gson.Gson;
import com.albevel.moe.api.ApiManager;
import com.albevel.moe.api.model.result.OperationResult;
import com.albevel.moe.api.model.result.RoomInfoResult;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.FriendManager;
import com.albevel.moe.config.GroupManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.data.FriendActionMsg;
import com.albevel.moe.data.GroupActionMsg;
import com.albevel.moe.db.dao.UserDao;
import com.albevel.moe.utils.AppUtils;
import com.albevel.moe.utils.DeviceUtils;
import com.albevel.moe.utils.ToastUtils;
import com.albevel.moe.view.dialog.SystemAlterDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Singleton that owns the overlay views and cached system services, and listens for chat command
 * events while the overlay is shown.
 */
public class FloatWindowManager implements EMEventListener {

	/**
	 * Created on the first getInstance call; every view reference and the joined room id live on
	 * this one object.
	 */
	private static FloatWindowManager instance;
	
	private FloatWindowSmallView smallWindow;

	private FloatWindowBigView bigWindow;
	
	/**
	 * Non-null exactly while the danmaku view is attached to the window manager; create and remove
	 * test it to avoid adding or removing twice.
	 */
	private FloatWindowDanmu danmakuView;

	private WindowManager mWindowManager;

	private ActivityManager mActivityManager;

	/**
	 * Set by joinRoom and read then cleared by removeFloatWindow, so the room that is left is the
	 * one actually joined, not whatever curPackageName now names.
	 */
	private String joinedRoomId;

	public static FloatWindowManager getInstance() {
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}
	
	
	
	
	
	/**
	 * Builds a strip as wide as the screen and one third as tall, anchored at the top-left. For
	 * example, a 1080x1920 display gives a 1080x640 window at (0,0). It is neither touchable nor
	 * focusable, so input goes to the app underneath.
	 */
	public void createDanmuWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		
		WindowManager.LayoutParams erLp = new WindowManager.LayoutParams();
		erLp.type = WindowManager.LayoutParams.TYPE_PHONE;
		
		erLp.flags |= LayoutParams.FLAG_NOT_TOUCHABLE;
		erLp.flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
		erLp.format = PixelFormat.RGBA_8888; // 背景透明
		erLp.gravity = Gravity.LEFT | Gravity.TOP;
		erLp.width = screenWidth;
		erLp.height = screenHeight / 3;
		erLp.x = 0;
		erLp.y = 0;
		
		// The layout is computed on every call, but a view is added only when none exists, so
		// repeated calls leave a single strip.
		if (danmakuView == null) {
			danmakuView = new FloatWindowDanmu(context);
			windowManager.addView(danmakuView, erLp);
		}
	}
	
	public void sendDanmu(String content) {
		// Content is dropped silently when the strip is absent or not visible.
		if (danmakuView != null && danmakuView.getVisibility() == View.VISIBLE) {
			danmakuView.sendDanmu(content);
		}
	}
	
	public void removeDanmuWindow(Context context) {
		if (danmakuView != null) {
			// The view is unregistered from chat events before it is detached, so it gets no
			// events after removal; the field is then nulled so a later create adds a fresh view.
			EMChatManager.getInstance().unregisterEventListener(danmakuView);
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(danmakuView);
			danmakuView = null;
		}
	}
	
	
	
	
	
	
	/**
	 * 创建窗口
	 */
	public void showFloatWindow(final Context context) {
		// Without overlay permission it returns before registering the listener or adding any
		// window, so nothing needs undoing.
		if (!DeviceUtils.isFloatWindowOpAllowed(context, context.getPackageName())) {
			ToastUtils.showShortToast(context, "萌玩悬浮窗权限没有打开");
			return;
		}
		// Only new command messages reach onEvent; other chat events are not delivered to this
		// listener.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewCMDMessage});
		
		String appName = AppUtils.getAppInfo(context, MoeApplication.curPackageName).name;
		// The stored record's roomId decides whether a network lookup is needed. bean is
		// dereferenced without a check, so a record for the current package must exist.
		final AppDownloadBean bean = MoeApplication.dao.queryPackage2(MoeApplication.curPackageName);
		
		// The small window is added before the room is resolved, so it shows even while getRoom is
		// pending or if it fails.
		createSmallWindow(context);
		if (TextUtils.isEmpty(bean.roomId)) {
			ApiManager.getAlbeVelAPI().getRoom("native", "getRoom", MoeApplication.curPackageName, appName, new Callback<RoomInfoResult>() {

				@Override
				public void success(RoomInfoResult roomInfoResult, Response response) {
					// Only ret == 1 caches the room in curRoom and persists its id with addRoomId,
					// which makes later calls take the else branch. Any other ret, or a failure,
					// leaves no strip and no room joined, while the small window stays.
					if (roomInfoResult.ret == 1) {
						MoeApplication.curRoom = roomInfoResult.data;
						MoeApplication.curRoom.packagename = MoeApplication.curPackageName;
						MoeApplication.dao.addRoomId(MoeApplication.curPackageName, roomInfoResult.data.roomid);
						// The strip appears only when the cached setting allows it and the chat
						// client is logged in.
						if (CacheManager.getInstance().getIsShowDanmuRoom() 
								&& EMChat.getInstance().isLoggedIn()) {
							createDanmuWindow(context);
						}
						joinRoom(roomInfoResult.data.roomid);
						// This must run after createDanmuWindow; when the strip was not created it
						// does nothing.
						setMessageEvent();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					
				}
			});
		}
		else {
			if (CacheManager.getInstance().getIsShowDanmuRoom() 
					&& EMChat.getInstance().isLoggedIn()) {
				createDanmuWindow(context);
			}
			
			// The stored id is used directly, and curRoom is not refreshed on this path.
			joinRoom(bean.roomId);
			setMessageEvent();
		}
	}
	
	/**
	 * 加入游戏的聊天室，弹幕才能收到房间消息（removeFloatWindow 时离开）
	 */
	private void joinRoom(String roomId) {
		// The id is recorded before the join result is known, so removeFloatWindow will try to
		// leave even after a failed join.
		joinedRoomId = roomId;
		EMChatManager.getInstance().joinChatRoom(roomId, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
				// Join errors are only logged, with no retry, and the id stays recorded.
				EMLog.e("room", message);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
	
	/**
	 * Hooks the danmaku view's own event listener; with no strip present it is a no-op.
	 */
	public void setMessageEvent() {
		if (danmakuView != null) {
			danmakuView.setEventListener();
		}
	}
	
	/**
	 * 移除所有悬浮窗并离开聊天室
	 */
	public void removeFloatWindow(final Context context) {
		// Unregistering first means no further invite dialogs or toasts are raised once the
		// overlay starts coming down.
		EMChatManager.getInstance().unregisterEventListener(this);
		// 此时 curPackageName 已是前台的新应用，离开的是 joinRoom 加入的聊天室
		final String roomId = joinedRoomId;
		// Clearing the field makes a second removeFloatWindow call skip the leave.
		joinedRoomId = null;
		
		if (!TextUtils.isEmpty(roomId) && EMChat.getInstance().isLoggedIn()) {
			// leaveChatRoom runs on a new thread, so the caller returns without waiting for it.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					EMChatManager.getInstance().leaveChatRoom(roomId);
				}
			}).start();
		}
		
		// Each removal is a no-op when its view is already gone, so this teardown can run after a
		// partial setup.
		removeSmallWindow(context);
		removeBigWindow(context);
		removeDanmuWindow(context);
	}
	
	
	
	
	
	

	/**
	 * 创建一个小悬浮窗。初始位置为屏幕的右部中间位置。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public void createSmallWindow(Context context) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			LayoutParams params = new LayoutParams();
			params.type = LayoutParams.TYPE_SYSTEM_ALERT;
			params.format = PixelFormat.RGBA_8888;
			// NOT_TOUCH_MODAL lets touches outside the small view reach the app below, and
			// NOT_FOCUSABLE leaves key focus with that app.
			params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = FloatWindowSmallView.windowViewWidth;
			params.height = FloatWindowSmallView.windowViewHeight;
			// Position is taken from the top-left anchor. On 1080x1920 this gives x=1080 and
			// y=960, the right edge at mid-height.
			params.x = screenWidth;
			params.y = screenHeight / 2;
			// The same params object is handed to the view before addView, so the view holds the
			// layout it was added with.
			smallWindow.setParams(params);
			windowManager.addView(smallWindow, params);
		}
	}

	/**
	 * 将小悬浮窗从屏幕上移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}

	/**
	 * 创建一个大悬浮窗。位置为屏幕正中间。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public void createBigWindow(final Context context) {
		// Resolves the room the same way showFloatWindow does, but here a request failure shows a
		// toast, and a reply with ret other than 1 does nothing.
		String appName = AppUtils.getAppInfo(context, MoeApplication.curPackageName).name;
		final AppDownloadBean bean = MoeApplication.dao.queryPackage2(MoeApplication.curPackageName);
		
		if (TextUtils.isEmpty(bean.roomId)) {
			ApiManager.getAlbeVelAPI().getRoom("native", "getRoom", MoeApplication.curPackageName, appName, new Callback<RoomInfoResult>() {

				@Override
				public void success(RoomInfoResult roomInfoResult, Response response) {
					if (roomInfoResult.ret == 1) {
						MoeApplication.curRoom = roomInfoResult.data;
						MoeApplication.curRoom.packagename = MoeApplication.curPackageName;
						MoeApplication.dao.addRoomId(MoeApplication.curPackageName, roomInfoResult.data.roomid);
						initBigView(context);
					}
					
				}

				@Override
				public void failure(RetrofitError error) {
					ToastUtils.showShortToast(context, "请求失败");
				}
			});
		}
		else {
			initBigView(context);
		}
		
		
	}
	
	
	/**
	 * Adds the big view only when none exists. The size is the full screen, while x and y are
	 * derived from viewWidth and viewHeight; for example, a 1080x1920 screen and an 800x600 view
	 * give (140, 660). With no NOT_FOCUSABLE flag the window can take focus, and ADJUST_PAN pans
	 * it when the soft keyboard opens.
	 */
	final void initBigView(Context context) {
		if (bigWindow == null) {
			WindowManager windowManager = getWindowManager(context);
			int screenWidth = windowManager.getDefaultDisplay().getWidth();
			int screenHeight = windowManager.getDefaultDisplay().getHeight();
			bigWindow = new FloatWindowBigView(context, null);
			LayoutParams params = new LayoutParams();
			params.x = screenWidth / 2 - FloatWindowBigView.viewWidth / 2;
			params.y = screenHeight / 2 - FloatWindowBigView.viewHeight / 2;
			params.type = LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_PAN;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = screenWidth;
			params.height = screenHeight;
			windowManager.addView(bigWindow, params);
		}
	}

	/**
	 * 将大悬浮窗从屏幕上移除。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 */
	public void removeBigWindow(Context context) {
		if (bigWindow != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(bigWindow);
			bigWindow = null;
		}
	}

	/**
	 * 判断悬浮窗是否在显示中
	 * 
	 * @return 悬浮窗是否在显示中，返回true，否则返回false。
	 */
	public boolean isWindowShowing() {
		// The danmaku strip is not counted; only the small or big window makes this true.
		return smallWindow != null || bigWindow != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 *            必须为应用程序的Context.
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private WindowManager getWindowManager(Context context) {
		// Caches the service from the first context passed in; later contexts are ignored, so the
		// views are always added and removed through the same manager.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 * 
	 * @param context
	 *            可传入应用程序上下文。
	 * @return ActivityManager的实例，用于获取手机中运行的activity进程信息。
	 */
	private ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}

	
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		// Only EventNewCMDMessage is acted on; every other event falls to default.
		switch (event.getEvent()) {
        case EventNewCMDMessage:
            EMMessage message = (EMMessage) event.getData();
            // The cast relies on the registration in showFloatWindow, which delivers only command
            // messages.
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            final String action = cmdMsgBody.action;//获取自定义action
            EMLog.d("cmd", action);
            // Every action branch runs inside this catch-all. A missing data attribute, malformed
            // JSON or a null field ends handling with a printed stack trace and no dialog.
            try {
            	final String data = message.getStringAttribute("data");
            	// Actions are matched exactly; unknown actions, and the refuse action whose branch
            	// is empty, produce no effect.
            	if (action.equals("moe_friend_invate_action")) {//收到好友邀请
                	Gson gson = new Gson();
                	final FriendActionMsg friendActionMsg = gson.fromJson(data, FriendActionMsg.class);
                	// The dialog is built inside a runnable posted to the main looper, because
                	// view work has to happen on the main thread.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		
                		@Override
                		public void run() {
                			// The application context is used because the listener has no activity
                			// to attach to.
                			final SystemAlterDialog dialog = new SystemAlterDialog(MoeApplication.getApplication());
                			dialog.setContent(friendActionMsg.fromUser.nickname 
                					+ "想加你为好友，是否通过？");
                			dialog.setNegavieListener("拒绝", new OnClickListener() {

                				@Override
                				public void onClick(View v) {
                					// On refuse, the server call is made first and the refuse
                					// message is sent only on success; the dialog is dismissed at
                					// once without waiting for the reply.
                					ApiManager.getAlbeVelAPI().operationFriend("friend", "_refuse", friendActionMsg.fromUser.userid, new Callback<OperationResult>() {

                						@Override
                						public void success(OperationResult invateResult, Response response) {
                							FriendManager.getInstance().sendFriendRefuseMessage(friendActionMsg.fromUser.userid);
                						}

                						@Override
                						public void failure(RetrofitError error) {

                						}
                					});
                					dialog.dismiss();
                				}
                			});
                			
                			dialog.setPostiveListener("同意", new OnClickListener() {
                				
                				@Override
                				public void onClick(View v) {
                					ApiManager.getAlbeVelAPI().operationFriend("friend", "_agree", friendActionMsg.fromUser.userid, new Callback<OperationResult>() {

                						@Override
                						public void success(OperationResult invateResult, Response response) {
                							// After the server accepts, the agree message is sent
                							// and the requester is saved locally marked as a
                							// friend; a failure changes nothing.
                							FriendManager.getInstance().sendFriendAgreeMessage(friendActionMsg.fromUser.userid);
                							UserDao userDao = new UserDao(MoeApplication.getApplication());
                							friendActionMsg.fromUser.isFriend = true;
            								userDao.saveOrUpdate(friendActionMsg.fromUser);
                						}

                						@Override
                						public void failure(RetrofitError error) {

                						}
                					});
                					dialog.dismiss();
                				}
                			});
                			
                			
                			
                			
                			dialog.show();
                		}
                	});
                	
                	
                	
                	
                }
                else if (action.equals("moe_friend_agree_action")) {//好友同意
                	Gson gson = new Gson();
                	final FriendActionMsg friendActionMsg = gson.fromJson(data, FriendActionMsg.class);
                	final UserDao userDao = new UserDao(MoeApplication.getApplication());
                	// The local friend record is written on the event's thread before the toast is
                	// posted to the main looper.
                	friendActionMsg.fromUser.isFriend = true;
                	userDao.saveOrUpdate(friendActionMsg.fromUser);
                	
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		
                		@Override
                		public void run() {
                			ToastUtils.showShortToast(MoeApplication.getApplication(), friendActionMsg.fromUser.nickname + "已同意加你为好友") ;
                		}
                	});
                	
                }
                else if (action.equals("moe_friend_refuse_action")) {//好友拒绝
                	
                }
                else if (action.equals("moe_group_invate_action")) {//收到组队邀请
                	Gson gson = new Gson();
                	final GroupActionMsg groupActionMsg = gson.fromJson(data, GroupActionMsg.class);
                	
                	// 已在队伍中时直接回复组队失败
                	if (GroupManager.getInstance().hasGroup(groupActionMsg.packageName)) {
						GroupManager.getInstance().sendGroupFailMessage(groupActionMsg.packageName, groupActionMsg.groupId, groupActionMsg.fromUser.userid);
						// This return leaves onEvent entirely, so no dialog is shown for an invite
						// while a team already exists for that package.
						return;
					}
                	//组队
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		
                		@Override
                		public void run() {
                			final SystemAlterDialog dialog = new SystemAlterDialog(MoeApplication.getApplication());
                			dialog.setContent(groupActionMsg.fromUser.nickname 
                					+ "邀请组队，是否加入");
                			dialog.setNegavieListener("拒绝", new OnClickListener() {

                				@Override
                				public void onClick(View v) {
                					GroupManager.getInstance().sendGroupRefuseMessage(groupActionMsg.packageName, groupActionMsg.groupId, groupActionMsg.fromUser.userid);
                					dialog.dismiss();
                				}
                			});
                			
                			dialog.setPostiveListener("同意", new OnClickListener() {

                				@Override
                				public void onClick(View v) {
                					// Both calls run on a new thread. An EaseMobException from
                					// either stops the rest and is only printed; if the agree
                					// message fails, joinGroup is skipped.
                					new Thread(new Runnable() {
                						
                						@Override
                						public void run() {
                							try {
                								GroupManager.getInstance().sendGroupAgreeMessage(groupActionMsg.packageName, groupActionMsg.groupId, groupActionMsg.fromUser.userid);
                								EMGroupManager.getInstance().joinGroup(groupActionMsg.groupId);
                							} catch (EaseMobException e) {
                								e.printStackTrace();
                							}
                						}
                					}).start();
                					
                					dialog.dismiss();
                				}
                			});
                			
                			dialog.show();
                		}
                	});
                }
                else if (action.equals("moe_group_fail_action")) {//组队失败
                	Gson gson = new Gson();
                	final GroupActionMsg groupActionMsg = gson.fromJson(data, GroupActionMsg.class);
                	// The toast appears only when the reply concerns the package currently in
                	// front, compared ignoring case.
                	if (groupActionMsg.packageName.equalsIgnoreCase(MoeApplication.curPackageName)) {
                		new Handler(Looper.getMainLooper()).post(new Runnable() {
                    		
                    		@Override
                    		public void run() {
                    			ToastUtils.showShortToast(MoeApplication.getApplication(), "对方已有队伍") ;
                    		}
                    	});
					}
                }
                else if (action.equals("moe_group_agree_action")) {//组队同意
                	Gson gson = new Gson();
                	final GroupActionMsg groupActionMsg = gson.fromJson(data, GroupActionMsg.class);
                	
                	// An agree reply only shows a toast; no group state is changed here.
                	new Handler(Looper.getMainLooper()).post(new Runnable() {
                		
                		@Override
                		public void run() {
                			ToastUtils.showShortToast(MoeApplication.getApplication(), groupActionMsg.fromUser.nickname + "已同意加入队伍") ;
                		}
                	});
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
            break;

        default:
            break;
		}
	}

}
