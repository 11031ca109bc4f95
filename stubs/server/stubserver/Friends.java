package stubserver;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Friends of the server stand-in: invitations waiting for an answer, friendships (both ways) and
 * users' public profiles.
 */
public class Friends {

    private final StubServer server;
    /**
     * Invitee id -> ids of the users who invited them, waiting.
     */
    private final Map<String, Set<String>> invitations = new HashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();

    Friends(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("friend", "_list", this::list);
        server.on("friend", "_invite", request -> request.user == null ? notLoggedIn() : invite(request.user.userid, request.get("fdid")));
        server.on("friend", "_agree", request -> request.user == null ? notLoggedIn() : agree(request.user.userid, request.get("fdid")));
        server.on("friend", "_refuse", this::refuse);
        server.on("friend", "_delete", this::delete);
        server.on("native_user", "uinfos", this::userInfos);
    }

    private static Object notLoggedIn() {
        return StubServer.result(0, "请先登录");
    }

    private Set<String> of(Map<String, Set<String>> map, String userid) {
        return map.computeIfAbsent(userid, id -> new LinkedHashSet<>());
    }

    /**
     * The user fromId asks toId to be friends (what a test calls to act as another user).
     */
    public synchronized Object invite(String fromId, String toId) {
        if (!server.accounts.users.containsKey(toId) || toId.equals(fromId)) {
            return StubServer.result(0, "用户不存在");
        }
        if (of(friends, fromId).contains(toId)) {
            return StubServer.result(0, "你们已经是好友了");
        }
        of(invitations, toId).add(fromId);
        return answer("已发送好友申请", toId);
    }

    /**
     * userid accepts the invitation of fdid: friends both ways.
     */
    public synchronized Object agree(String userid, String fdid) {
        if (!of(invitations, userid).remove(fdid)) {
            return StubServer.result(0, "好友申请不存在");
        }
        of(friends, userid).add(fdid);
        of(friends, fdid).add(userid);
        return answer("已添加好友", fdid);
    }

    public synchronized boolean isFriend(String userid, String other) {
        return of(friends, userid).contains(other);
    }

    public synchronized boolean isInvited(String userid, String by) {
        return of(invitations, userid).contains(by);
    }

    private Object refuse(StubServer.Request request) {
        if (request.user == null) {
            return notLoggedIn();
        }
        String fdid = request.get("fdid");
        if (!of(invitations, request.user.userid).remove(fdid)) {
            return StubServer.result(0, "好友申请不存在");
        }
        return answer("已拒绝", fdid);
    }

    private Object delete(StubServer.Request request) {
        if (request.user == null) {
            return notLoggedIn();
        }
        String fdid = request.get("fdid");
        if (!of(friends, request.user.userid).remove(fdid)) {
            return StubServer.result(0, "对方不是你的好友");
        }
        of(friends, fdid).remove(request.user.userid);
        return answer("已删除好友", fdid);
    }

    private static Object answer(String msg, String fdid) {
        Map<String, Object> data = new HashMap<>();
        data.put("fdid", fdid);
        Map<String, Object> answer = StubServer.ok(data);
        answer.put("msg", msg);
        return answer;
    }

    /**
     * Pending inviters, then friends in the order of their names' pinyin (names that don't start
     * with a letter last), with the profiles of both.
     */
    private Object list(StubServer.Request request) {
        if (request.user == null) {
            return notLoggedIn();
        }
        List<String> invited = new ArrayList<>(of(invitations, request.user.userid));
        List<String> friendIds = new ArrayList<>(of(friends, request.user.userid));
        friendIds.sort(Comparator.comparing(id -> sortKey(server.accounts.users.get(id).nickname)));
        Map<String, Object> userinfos = new HashMap<>();
        for (String id : invited) {
            userinfos.put(id, profile(server.accounts.users.get(id)));
        }
        for (String id : friendIds) {
            userinfos.put(id, profile(server.accounts.users.get(id)));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("invited", invited);
        data.put("friends", friendIds);
        data.put("userinfos", userinfos);
        return StubServer.ok(data);
    }

    private static String sortKey(String nickname) {
        StringBuilder key = new StringBuilder();
        for (char c : nickname.toCharArray()) {
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            key.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(Character.toLowerCase(c)));
        }
        return key.length() > 0 && key.charAt(0) >= 'a' && key.charAt(0) <= 'z' ? key.toString() : "~" + key;
    }

    private Object userInfos(StubServer.Request request) {
        List<Object> userdatas = new ArrayList<>();
        String ids = request.get("userids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Account.User user = server.accounts.users.get(id);
            if (user != null) {
                userdatas.add(profile(user));
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("userdatas", userdatas);
        return StubServer.ok(data);
    }

    /**
     * What other users see of a user.
     */
    private static Map<String, Object> profile(Account.User user) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("userid", user.userid);
        profile.put("nickname", user.nickname);
        profile.put("headurl", user.headurl);
        return profile;
    }
}
