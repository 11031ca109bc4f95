/*
 * A floating overlay view that shows incoming chat messages as red text scrolling right to left.
 * The constructor inflates the layout and sets the danmaku style. It prepares the view with an
 * empty source and starts drawing once preparation finishes, then reads the room id stored for the
 * current package. After setEventListener subscribes it, onEvent filters new and offline messages
 * by chat type and cached display flags and passes their digests to FloatWindowManager. Attaching
 * and detaching resume and pause the rendering.
 */
package com.albevel.moe.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.ralmevan.albevel.R;
import com.albevel.moe.config.CacheManager;
import com.albevel.moe.config.MoeApplication;
import com.albevel.moe.data.AppDownloadBean;
import com.albevel.moe.utils.CommonUtils;
import com.albevel.moe.utils.DensityUtil;

import java.util.List;
import java.util.Random;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.DanmakuFactory;
import master.flame.danmaku.ui.widget.DanmakuView;

public class FloatWindowDanmu extends LinearLayout implements
		EMEventListener {
	private WindowManager windowManager;
	private IDanmakuView danmakuView;
	private String roomId;

	public FloatWindowDanmu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.float_window_danmu, this);
		danmakuView = (DanmakuView)findViewById(R.id.danmu_float);
		// This changes the shared DEFAULT config. Merging is off, so identical repeated messages
		// each appear, and at most 40 items are visible at once.
		DanmakuGlobalConfig.DEFAULT.setDanmakuStyle(2, 2.0F).setDuplicateMergingEnabled(false).setMaximumVisibleSizeInScreen(40);
		if (danmakuView != null) {
			danmakuView.setCallback(new DrawHandler.Callback() {
			@Override
			public void updateTimer(DanmakuTimer timer) {
			}

			@Override
			public void prepared() {
				// Drawing begins only after the view reports it is prepared.
				danmakuView.start();
			}

			});
			// The parser supplies no initial items; every item on screen is added later through
			// addDanmaku.
			danmakuView.prepare(new BaseDanmakuParser() {
			@Override
			protected IDanmakus parse() {
				return new Danmakus();
			}
			});
			danmakuView.enableDanmakuDrawingCache(true);
		}
		// The room id limits chat-room messages in onEvent to the room tied to the package
		// currently in use.
		AppDownloadBean bean = MoeApplication.dao.queryPackage2(MoeApplication.curPackageName);
		roomId = bean.roomId;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view resumes only if it is prepared and paused, so a view that never finished
		// preparing is left alone.
		if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
			danmakuView.resume();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (danmakuView != null && danmakuView.isPrepared()) {
			danmakuView.pause();
		}
	}
	
	/**
	 * Until this is called, onEvent receives nothing. Only new-message and offline-message events
	 * are subscribed.
	 */
	public void setEventListener() {
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage,  EMNotifierEvent.Event.EventOfflineMessage});
	}
	
	public void sendDanmu(String danmu) {
		addDanmaku(danmu, true);
	}
	
	private void addDanmaku(String str, boolean islive) {
		BaseDanmaku danmaku = DanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
		if (danmaku == null || danmakuView == null) {
			return;
		}
		danmaku.text = str;
		danmaku.padding = 5;
		danmaku.priority = 1;  // 一定会显示, 一般用于本机发送的弹幕
		danmaku.isLive = islive;
		Random r = new Random();
		// The duration runs from 4500 up to 6500 ms. For example, nextFloat 0.5 gives 5500 ms, so
		// items added together move at different speeds.
		danmaku.setDuration(new Duration((long)(r.nextFloat() * 2000 + 4500)));
		// Each item is scheduled 1200 ms after the view's current time rather than at that moment.
		danmaku.time = danmakuView.getCurrentTime() + 1200;
		// The 20 dp text size is converted to pixels for this device's density.
		danmaku.textSize = DensityUtil.dip2px(getContext(), 20);
		danmaku.textColor = Color.RED;
		danmaku.textShadowColor = Color.WHITE;
		danmakuView.addDanmaku(danmaku);
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: {
			EMMessage message = (EMMessage) event.getData();
			// A chat-room message needs both the room flag and a recipient equal to this package's
			// room. One-to-one and group messages are checked only against their own flags.
			if (message.getChatType() == ChatType.ChatRoom) {
				if (CacheManager.getInstance().getIsShowDanmuRoom()) {
					if (message.getTo().equals(roomId)) {
						// 新消息
						FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
					}
				}
			} else if (message.getChatType() == ChatType.Chat) {
				if (CacheManager.getInstance().getIsShowDanmuSingle()) {
					// 新消息
					FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
				}
			} else if (message.getChatType() == ChatType.GroupChat) {
				if (CacheManager.getInstance().getIsShowDanmuGroup()) {
					// 新消息
					FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
				}
			}
			break;
		}
		// Offline messages arrive together as one list, and each is filtered by the same rules as
		// a new message.
		case EventOfflineMessage:
			@SuppressWarnings("unchecked")
			List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
			for (EMMessage message : offlineMessages) {
				if (message.getChatType() == ChatType.ChatRoom) {
					if (CacheManager.getInstance().getIsShowDanmuRoom()) {
						if (message.getTo().equals(roomId)) {
							// 新消息
							FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
						}
					}
				} else if (message.getChatType() == ChatType.Chat) {
					if (CacheManager.getInstance().getIsShowDanmuSingle()) {
						// 新消息
						FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
					}
				} else if (message.getChatType() == ChatType.GroupChat) {
					if (CacheManager.getInstance().getIsShowDanmuGroup()) {
						// 新消息
						FloatWindowManager.getInstance().sendDanmu(CommonUtils.getMessageDigest(message, getContext()));
					}
				}
			}

			break;
		// Any other event type is ignored.
		default:
			break;
		}

	}
	
}
