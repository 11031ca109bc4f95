package stubserver;

/**
 * The pages of the server stand-in: each page URL answers a plain page with buttons calling the
 * app's JS bridge, and the page's posts raise the message counters ("native_user/msgcount") of
 * the user they reach.
 */
public class Pages {

    /**
     * Buttons calling window.albevel.call_native; what the app answers (call_js) shows below them.
     */
    static final String BRIDGE = "<script>"
            + "function call(type, parames) { window.albevel.call_native(JSON.stringify({call_type: type, parames: parames || {}})); }"
            + "function call_js(json) { document.getElementById('answer').textContent = json; }"
            + "function post(md) { var x = new XMLHttpRequest(); x.open('GET', 'http://" + StubServer.API_HOST
            + "/app20.php?ac=wanba&md=' + md + '&touserid=' + document.getElementById('to').value); x.send(); }"
            + "</script>"
            + "<p><button onclick=\"call('webview_title', {title: document.title})\">标题</button>"
            + "<button onclick=\"call('deviceinfo')\">设备信息</button>"
            + "<button onclick=\"call('diag_login')\">登录</button>"
            + "<button onclick=\"call('diag_download')\">下载管理</button>"
            + "<button onclick=\"call('editbox_bottom', {bid: '1', pid: '1', mode: 'reply', deftext: ''})\">回复</button></p>"
            + "<p><input id=\"to\" placeholder=\"userid\"><button onclick=\"post('reply')\">回复他</button>"
            + "<button onclick=\"post('atmsg')\">@他</button><button onclick=\"post('msg')\">私信他</button></p>"
            + "<p id=\"answer\"></p>";

    private final StubServer server;

    Pages(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("wanba", "reply", this::post);
        server.on("wanba", "atmsg", this::post);
        server.on("wanba", "msg", this::post);
    }

    /**
     * A reply, a mention or a private message to touserid: one more of that kind for them.
     */
    private Object post(StubServer.Request request) {
        Account.User to = server.accounts.users.get(request.get("touserid"));
        if (to == null) {
            return StubServer.result(0, "用户不存在");
        }
        String md = request.get("md");
        if (md.equals("reply")) {
            to.reply++;
        } else if (md.equals("atmsg")) {
            to.atmsg++;
        } else {
            to.msg++;
        }
        return StubServer.result(1, "成功");
    }
}
