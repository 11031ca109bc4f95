package com.albevel.moe.config;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.albevel.moe.api.model.UserInfo;
import com.albevel.moe.data.GroupActionMsg;

import java.util.List;

public class GroupManager {

    private static GroupManager instance;
    
    private GroupManager(){
        
    }
    
    public static GroupManager getInstance() {
        if(instance == null){
            instance = new GroupManager();
        }
        return instance;
    }
    
    public boolean hasGroup(String packageName){
        List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
        
        String gamePkg;
        for(EMGroup group : grouplist){
            gamePkg = group.getGroupName().split("@")[1];
            if(gamePkg.equals(packageName)){
                return true;
            }
        }
        return false;
    }
    
    public String getGroupId(String packageName){
        List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
        
        String gamePkg;
        for(EMGroup group : grouplist){
            gamePkg = group.getGroupName().split("@")[1];
            if(gamePkg.equals(packageName)){
                return group.getGroupId();
            }
        }
        
        String[] memeber = {};
        EMGroup group = null;
        UserInfo userInfo = LoginManager.getInstance().getUserInfo();
        try {
            group = EMGroupManager.getInstance().createPublicGroup(userInfo.nickname + "的队伍@" + packageName, "", memeber, false);
        } catch (EaseMobException e) {
            e.printStackTrace();
            // 创建队伍失败时返回 null，调用方不发邀请
            return null;
        }
        return group.getGroupId();
        
    }
    
    
    public static final String GROUP_INVATE_ACTION = "moe_group_invate_action";
    public void sendGroupInvateMessage(String packageName, String groupId, String toUsername){

      EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
      cmdMsg.setChatType(EMMessage.ChatType.Chat);
      CmdMessageBody cmdBody = new CmdMessageBody(GROUP_INVATE_ACTION);//CMD BODY
      cmdMsg.setReceipt(toUsername);  //接收给方
      GroupActionMsg invateMsg = new GroupActionMsg();
      invateMsg.fromUser = LoginManager.getInstance().getUserInfo();
      invateMsg.packageName = packageName;
      invateMsg.groupId = groupId;
      cmdMsg.setAttribute("data", new Gson().toJson(invateMsg));
      cmdMsg.addBody(cmdBody);
      EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
        
        @Override
        public void onSuccess() {
        }
        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int i, String s) {
        }

      });
    
    }

    public static final String GROUP_REFUSE_ACTION = "moe_group_refuse_action";
    public void sendGroupRefuseMessage(String packageName, String groupId, String toUsername){

      EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
      cmdMsg.setChatType(EMMessage.ChatType.Chat);
      CmdMessageBody cmdBody = new CmdMessageBody(GROUP_REFUSE_ACTION);//CMD BODY
      cmdMsg.setReceipt(toUsername);  //接收给方
      GroupActionMsg refuseMsg = new GroupActionMsg();
      refuseMsg.fromUser = LoginManager.getInstance().getUserInfo();
      refuseMsg.packageName = packageName;
      refuseMsg.groupId = groupId;
      cmdMsg.setAttribute("data", new Gson().toJson(refuseMsg));
      cmdMsg.addBody(cmdBody);
      EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
        
        @Override
        public void onSuccess() {
        }
        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int i, String s) {
        }

      });
    
    }

    public static final String GROUP_FAIL_ACTION = "moe_group_fail_action";
    public void sendGroupFailMessage(String packageName, String groupId, String toUsername){

      EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
      cmdMsg.setChatType(EMMessage.ChatType.Chat);
      CmdMessageBody cmdBody = new CmdMessageBody(GROUP_FAIL_ACTION);//CMD BODY
      cmdMsg.setReceipt(toUsername);  //接收给方
      GroupActionMsg refuseMsg = new GroupActionMsg();
      refuseMsg.fromUser = LoginManager.getInstance().getUserInfo();
      refuseMsg.packageName = packageName;
      refuseMsg.groupId = groupId;
      cmdMsg.setAttribute("data", new Gson().toJson(refuseMsg));
      cmdMsg.addBody(cmdBody);
      EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
        
        @Override
        public void onSuccess() {
        }
        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int i, String s) {
        }

      });
    
    }

    public static final String GROUP_AGREE_ACTION = "moe_group_agree_action";
    public void sendGroupAgreeMessage(String packageName, String groupId, String toUsername){

      EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
      cmdMsg.setChatType(EMMessage.ChatType.Chat);
      CmdMessageBody cmdBody = new CmdMessageBody(GROUP_AGREE_ACTION);//CMD BODY
      cmdMsg.setReceipt(toUsername);  //接收给方
      GroupActionMsg refuseMsg = new GroupActionMsg();
      refuseMsg.fromUser = LoginManager.getInstance().getUserInfo();
      refuseMsg.packageName = packageName;
      refuseMsg.groupId = groupId;
      cmdMsg.setAttribute("data", new Gson().toJson(refuseMsg));
      cmdMsg.addBody(cmdBody);
      EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
        
        @Override
        public void onSuccess() {
        }
        @Override
        public void onProgress(int i, String s) {
        }

        @Override
        public void onError(int i, String s) {
        }

      });
    
    }
}
