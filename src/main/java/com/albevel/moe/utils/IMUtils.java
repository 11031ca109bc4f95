/*
 * Attaches the logged-in user's id, head URL and nickname to a chat message as a JSON "ext"
 * attribute, and reads that attribute back on received messages. Readers must cope with messages
 * that have no attribute: getMessageExt builds a fallback from the sender id, while
 * getMessageUserInfo returns null. getHead turns a nickname into an uppercase index letter.
 */
package com.albevel.moe.utils;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.config.LoginManager;
import com.albevel.moe.data.MessageExt;

public class IMUtils {

	public static void addMessageExt(EMMessage message) {
		MessageExt ext = new MessageExt();
		UserInfo userInfo = LoginManager.getInstance().getUserInfo();
		ext.userid = userInfo.userid;
		ext.headurl = userInfo.headurl;
		ext.nickname = userInfo.nickname;
		// Color is always sent empty, so receivers get "" rather than null for it.
		ext.color = "";
		message.setAttribute("ext", new Gson().toJson(ext));
	}

	public static MessageExt getMessageExt(EMMessage message) {
		Gson gson = new Gson();
		// The empty default makes a missing attribute take the fallback branch.
		String extString = message.getStringAttribute("ext", "");
		MessageExt ext;
		if (!TextUtils.isEmpty(extString)) {
			ext = gson.fromJson(extString, MessageExt.class);
		} else {
			ext = new MessageExt();
			ext.headurl = "";
			// Without ext, the sender id serves as both nickname and user id.
			ext.nickname = message.getFrom();
			ext.userid = message.getFrom();
			ext.color = "";
		}
		return ext;
	}
	
	public static UserInfo getMessageUserInfo(EMMessage message){
		UserInfo userInfo = null;
		Gson gson = new Gson();
		String extString = message.getStringAttribute("ext", "");
		// Unlike getMessageExt, there is no fallback here, so callers must handle null.
		if (!TextUtils.isEmpty(extString)) {
			MessageExt ext = gson.fromJson(extString, MessageExt.class);
			userInfo = new UserInfo(); 
			userInfo.userid = ext.userid;
			userInfo.headurl = ext.headurl;
			userInfo.nickname = ext.nickname;
		}
		return userInfo;
	}

	/**
	 * Nickname must be non-empty, because substring(0, 1) needs at least one character.
	 */
	public static String getHead(String nickname) {
		String head = HanziToPinyin.getInstance()
				.get(nickname.substring(0, 1)).get(0).target.substring(0, 1)
				.toUpperCase();
		char header = head.toLowerCase().charAt(0);
		// Any first letter outside a–z, such as '7', gives "#".
		if (header < 'a' || header > 'z') {
			head = "#";
		}
		return head;
	}
}
