package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts of the server stand-in: quick accounts per device, phone accounts with SMS codes,
 * login, the message counters, and the app config.
 */
public class Account {

    /**
     * A user as the server keeps them; the app gets the fields it knows.
     */
    public static class User {
        public String userid;
        public String nickname;
        public String headurl;
        public String phonenum = "0";
        public String ticket;
        public int isquick;
        public String hxpwd;
        public String deviceid;
        public transient String password;
        public transient int reply;
        public transient int atmsg;
        public transient int msg;
    }

    private final StubServer server;
    private final Random random = new Random();
    /**
     * Kept across resets: the chat hub keeps its accounts for the whole process, so a user id
     * must not come back with another password.
     */
    private static int nextId = 10001;
    public final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> bindCodes = new HashMap<>();
    /**
     * The start logos that getconfig hands out; a test may change them.
     */
    public final List<String> startlogos = new ArrayList<>(Arrays.asList(
            StubServer.imageUrl("logo1"), StubServer.imageUrl("logo2")));

    Account(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("native", "getconfig", request -> StubServer.ok(config()));
        server.on("native_user", "quick", this::quick);
        server.on("native_user", "getBindCode", this::bindCode);
        server.on("native_user", "dobind", this::bind);
        server.on("native_user", "login", this::login);
        server.on("native_user", "msgcount", this::msgCount);
    }

    /**
     * The user that userid and ticket name, or null.
     */
    User current(Map<String, String> params) {
        User user = users.get(params.get("userid"));
        return user != null && user.ticket.equals(params.get("ticket")) ? user : null;
    }

    public synchronized User newUser(String nickname) {
        User user = new User();
        user.userid = String.valueOf(nextId++);
        user.nickname = nickname;
        user.headurl = StubServer.imageUrl("head" + user.userid);
        user.ticket = Long.toHexString(random.nextLong());
        user.hxpwd = Long.toHexString(random.nextLong());
        users.put(user.userid, user);
        return user;
    }

    public User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phonenum.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The SMS code last sent to a phone (what the server's log prints).
     */
    public synchronized String bindCode(String phone) {
        return bindCodes.get(phone);
    }

    private Map<String, Object> config() {
        Map<String, Object> config = new HashMap<>();
        config.put("startlogos", startlogos);
        Map<String, Object> topnav = new HashMap<>();
        topnav.put("wanba", Arrays.asList(tab("推荐", "wanba/recommend"), tab("攻略", "wanba/guide")));
        topnav.put("fuli", Arrays.asList(tab("礼包", "fuli/gift"), tab("活动", "fuli/event")));
        topnav.put("dingdong", Arrays.asList(tab("回复", "dingdong/reply"), tab("@我", "dingdong/at"), tab("私信", "dingdong/msg")));
        config.put("topnav", topnav);
        config.put("gamechat", 1);
        return config;
    }

    private static Map<String, Object> tab(String title, String page) {
        Map<String, Object> tab = new HashMap<>();
        tab.put("title", title);
        tab.put("url", "http://" + StubServer.PAGE_HOST + "/app20.php?ac=" + page.replace("/", "&md="));
        return tab;
    }

    private Object quick(StubServer.Request request) {
        String deviceid = request.get("deviceid");
        if (deviceid == null || deviceid.isEmpty()) {
            return StubServer.result(0, "缺少设备号");
        }
        for (User user : users.values()) {
            if (deviceid.equals(user.deviceid) && user.isquick == 1) {
                return StubServer.ok(user);
            }
        }
        User user = newUser("萌友" + nextId);
        user.deviceid = deviceid;
        user.isquick = 1;
        return StubServer.ok(user);
    }

    private Object bindCode(StubServer.Request request) {
        String phone = request.get("phonenum");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return StubServer.result(0, "手机号格式不正确");
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        bindCodes.put(phone, code);
        System.out.println("[stub server] SMS code for " + phone + ": " + code);
        return StubServer.result(1, "验证码已发送");
    }

    /**
     * Binds the phone to the calling quick account, or makes a new account.
     */
    private Object bind(StubServer.Request request) {
        String phone = request.get("phonenum");
        String code = bindCodes.get(phone);
        if (code == null || !code.equals(request.get("bindcode"))) {
            return StubServer.result(0, "验证码错误");
        }
        if (byPhone(phone) != null) {
            return StubServer.result(0, "该手机号已注册");
        }
        User user = request.user != null && request.user.isquick == 1 ? request.user : newUser(null);
        user.nickname = request.get("nickname");
        user.phonenum = phone;
        user.password = request.get("pwd");
        user.isquick = 0;
        bindCodes.remove(phone);
        return StubServer.ok(user);
    }

    private Object login(StubServer.Request request) {
        User user = byPhone(request.get("phonenum"));
        if (user == null || user.password == null || !user.password.equals(request.get("pwd"))) {
            return StubServer.result(0, "手机号或密码错误");
        }
        return StubServer.ok(user);
    }

    private Object msgCount(StubServer.Request request) {
        User user = users.get(request.get("userid"));
        if (user == null) {
            return StubServer.result(0, "用户不存在");
        }
        Map<String, Object> counts = new HashMap<>();
        counts.put("reply", user.reply);
        counts.put("atmsg", user.atmsg);
        counts.put("msg", user.msg);
        return StubServer.ok(counts);
    }
}
