package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Play time in the server stand-in: what the app reports while a game runs
 * ("native_user/gameonlie", in minutes).
 */
public class Online {

    private final StubServer server;
    /**
     * Minutes played, keyed by "userid/packid".
     */
    public final Map<String, Integer> playtime = new HashMap<>();

    Online(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("native_user", "gameonlie", request -> {
            if (request.user == null) {
                return StubServer.result(0, "请先登录");
            }
            String key = request.user.userid + "/" + request.get("packid");
            playtime.merge(key, Integer.parseInt(request.get("playtime")), Integer::sum);
            return StubServer.result(1, "成功");
        });
    }
}
