package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the chat SDK and its server: an in-process hub.
 *
 * <p>The server side (accounts, each user's conversations, teams and rooms) lives as long as the
 * process, across logins, so acting as another user means logging in as them. The device side
 * (the logged-in user, kept in preferences like the SDK's auto-login, and the listeners) starts
 * anew with {@link EMChat#init}.
 *
 * <p>sendMessage stores a message with its sender's and its receivers' conversations (command
 * messages only in their receivers' command lists), stamps it and calls back on the caller's
 * thread. A message that another user sends to the logged-in user, to one of their teams or to a
 * room they joined reaches the registered listeners on the main thread.
 */
public class EMChatManager {

    private static final String PREFS = "easemob_hub";
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, List<EMMessage>> commands = new HashMap<>();
    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    final Map<String, EMChatRoom> rooms = new HashMap<>();
    private int nextGroupId = 1;

    private SharedPreferences prefs;
    private String currentUser;
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();

    private static class Registration {
        final EMEventListener listener;
        final List<EMNotifierEvent.Event> events;

        Registration(EMEventListener listener, EMNotifierEvent.Event[] events) {
            this.listener = listener;
            this.events = events == null ? null : Arrays.asList(events);
        }
    }

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    synchronized void start(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        currentUser = prefs.getString("user", null);
        listeners.clear();
        connectionListeners.clear();
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /**
     * The first login of a user name makes its account; later ones need the same password.
     */
    public void login(String username, String password, EMCallBack callBack) {
        // Checking and answering happen at once, on the caller's thread, and a name never seen
        // before becomes an account with this password; the SDK's login instead runs in the
        // background and accepts only accounts that are already registered.
        synchronized (this) {
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                callBack.onError(EMError.INVALID_PASSWORD_USERNAME, "用户名或密码为空");
                return;
            }
            String known = passwords.get(username);
            if (known != null && !known.equals(password)) {
                callBack.onError(EMError.INVALID_PASSWORD_USERNAME, "用户名或密码错误");
                return;
            }
            passwords.put(username, password);
            currentUser = username;
            if (prefs != null) {
                prefs.edit().putString("user", username).commit();
            }
        }
        callBack.onSuccess();
    }

    public void logout(EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
            if (prefs != null) {
                prefs.edit().remove("user").commit();
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /**
     * The hub shows no nicknames; the app sends its users' profiles with their messages.
     */
    public synchronized boolean updateCurrentUserNick(String nick) {
        // The nick is ignored and nothing is sent anywhere, and the result only tells whether
        // someone is logged in; the SDK sends the nickname to its server.
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /**
     * What the server tells this device when its user logs in on another one.
     */
    public void notifyConflict() {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMError.CONNECTION_CONFLICT);
        }
    }

    public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        unregisterEventListener(listener);
        listeners.add(new Registration(listener, events));
    }

    public void unregisterEventListener(EMEventListener listener) {
        for (Registration registration : listeners) {
            if (registration.listener == listener) {
                listeners.remove(registration);
            }
        }
    }

    public void sendMessage(final EMMessage message, EMCallBack callBack) {
        boolean deliver;
        synchronized (this) {
            if (message.getFrom() == null) {
                message.setFrom(currentUser);
            }
            List<String> receivers = receiversOf(message);
            if (message.getFrom() == null || receivers == null) {
                callBack.onError(EMError.INVALID_PASSWORD_USERNAME, "not logged in or no such receiver");
                return;
            }
            message.stamp();
            String from = message.getFrom();
            EMConversation.EMConversationType type = EMConversation.EMConversationType.valueOf(message.getChatType().name());
            if (message.getType() != EMMessage.Type.CMD) {
                conversation(from, message.getTo(), type).addMessage(message, false);
                for (String receiver : receivers) {
                    if (!receiver.equals(from)) {
                        String key = type == EMConversation.EMConversationType.Chat ? from : message.getTo();
                        conversation(receiver, key, type).addMessage(message, true);
                    }
                }
            } else {
                for (String receiver : receivers) {
                    if (!receiver.equals(from)) {
                        commands.computeIfAbsent(receiver, user -> new ArrayList<>()).add(message);
                    }
                }
            }
            deliver = currentUser != null && !currentUser.equals(from) && receivers.contains(currentUser);
        }
        if (deliver) {
            final EMNotifierEvent.Event event = message.getType() == EMMessage.Type.CMD
                    ? EMNotifierEvent.Event.EventNewCMDMessage : EMNotifierEvent.Event.EventNewMessage;
            // Events are posted to the main thread here, while the SDK calls its event listeners
            // on a thread of its own.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (Registration registration : listeners) {
                        if (registration.events == null || registration.events.contains(event)) {
                            registration.listener.onEvent(new EMNotifierEvent(event, message));
                        }
                    }
                }
            });
        }
        // The callback runs before sendMessage returns, on the caller's thread, unlike the SDK,
        // which sends in the background and calls back later.
        callBack.onSuccess();
    }

    private List<String> receiversOf(EMMessage message) {
        String to = message.getTo();
        if (to == null) {
            return null;
        }
        switch (message.getChatType()) {
            case GroupChat:
                EMGroup group = groups.get(to);
                return group == null ? null : new ArrayList<>(group.members);
            case ChatRoom:
                return new ArrayList<>(room(to).members);
            default:
                return Arrays.asList(to);
        }
    }

    /**
     * The command messages sent to a user, oldest first: what the server hands their devices.
     */
    public synchronized List<EMMessage> getCommandsTo(String user) {
        List<EMMessage> list = commands.get(user);
        return list == null ? new ArrayList<EMMessage>() : new ArrayList<>(list);
    }

    private Hashtable<String, EMConversation> conversationsOf(String user) {
        Hashtable<String, EMConversation> table = conversations.get(user);
        if (table == null) {
            table = new Hashtable<>();
            conversations.put(user, table);
        }
        return table;
    }

    private EMConversation conversation(String user, String key, EMConversation.EMConversationType type) {
        Hashtable<String, EMConversation> table = conversationsOf(user);
        EMConversation conversation = table.get(key);
        if (conversation == null) {
            conversation = new EMConversation(key, type);
            table.put(key, conversation);
        }
        return conversation;
    }

    synchronized EMConversation.EMConversationType typeOf(String id) {
        if (groups.containsKey(id)) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (rooms.containsKey(id)) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    /**
     * The logged-in user's conversations.
     */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return currentUser == null ? new Hashtable<String, EMConversation>() : conversationsOf(currentUser);
    }

    public synchronized EMConversation getConversation(String username) {
        if (currentUser == null) {
            return new EMConversation(username, typeOf(username));
        }
        return conversation(currentUser, username, typeOf(username));
    }

    private EMChatRoom room(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new EMChatRoom();
            rooms.put(roomId, room);
        }
        return room;
    }

    /**
     * Rooms are made by the app's server, so every room id is known here.
     */
    public synchronized EMChatRoom getChatRoom(String roomId) {
        return room(roomId);
    }

    public synchronized EMChatRoom fetchChatRoomFromServer(String roomId) throws EaseMobException {
        if (TextUtils.isEmpty(roomId)) {
            throw new EaseMobException("no room id");
        }
        return room(roomId);
    }

    public void joinChatRoom(String roomId, EMCallBack callBack) {
        synchronized (this) {
            if (currentUser == null || TextUtils.isEmpty(roomId)) {
                callBack.onError(EMError.INVALID_PASSWORD_USERNAME, "not logged in or no room");
                return;
            }
            EMChatRoom room = room(roomId);
            if (!room.members.contains(currentUser)) {
                room.members.add(currentUser);
            }
        }
        callBack.onSuccess();
    }

    public synchronized void leaveChatRoom(String roomId) {
        EMChatRoom room = rooms.get(roomId);
        if (room != null) {
            room.members.remove(currentUser);
        }
    }

    synchronized EMGroup newGroup(String name) throws EaseMobException {
        if (currentUser == null) {
            throw new EaseMobException("not logged in");
        }
        EMGroup group = new EMGroup("team" + nextGroupId++, name, currentUser);
        group.members.add(currentUser);
        groups.put(group.getGroupId(), group);
        return group;
    }
}
