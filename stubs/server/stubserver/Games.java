package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Games of the server stand-in: the pack list, a download link to APK bytes it serves for each
 * game, and the chat rooms (one per package, the hall's included), a game's made on first ask.
 */
public class Games {

    /**
     * The package of the chat hall, the first row of the app's game chat list.
     */
    public static final String HALL = "com.albevel.chatroom";

    public static class Game {
        public String cntid;
        public String packid;
        public String title;
        public String icon;
        public String version;
        public String areacode = "0";
        public String gamesize;
        public String downcount;
        public String and_link;
    }

    public static class Room {
        public String id;
        public String owner;
        public String affiliations_count = "0";
    }

    private final StubServer server;
    private int nextRoom = 1;
    public final List<Game> games = new ArrayList<>();
    /**
     * The rooms by package.
     */
    public final Map<String, Room> rooms = new LinkedHashMap<>();

    Games(StubServer server) {
        this.server = server;
    }

    void register() {
        addGame("101", "com.moe.sword", "萌剑传说", "1.10.0", 300);
        addGame("102", "com.moe.farm", "萌宠农场", "2.0", 200);
        addGame("103", "com.moe.race", "萌车飞驰", "1.0", 250);
        room(HALL).affiliations_count = "12";
        room("com.moe.sword").affiliations_count = "5";
        server.on("native", "packlist", request -> StubServer.ok(Collections.singletonMap("packlist", games)));
        server.on("native", "apkurl", request -> game(request.get("packid")) == null
                ? StubServer.result(0, "游戏不存在") : StubServer.ok(game(request.get("packid"))));
        server.on("moechat", "getRoomAll", request -> StubServer.ok(new ArrayList<>(rooms.values())));
        server.on("native", "getRoom", request -> {
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("roomid", room(request.get("packid")).id);
            room.put("packagename", request.get("packid"));
            return StubServer.ok(room);
        });
    }

    public Game game(String packid) {
        for (Game game : games) {
            if (game.packid.equals(packid)) {
                return game;
            }
        }
        return null;
    }

    /**
     * The room of a package, made when it has none.
     */
    public Room room(String packid) {
        Room room = rooms.get(packid);
        if (room == null) {
            room = new Room();
            room.id = "room" + nextRoom++;
            room.owner = packid;
            rooms.put(packid, room);
        }
        return room;
    }

    private void addGame(String cntid, String packid, String title, String version, int kb) {
        Game game = new Game();
        game.cntid = cntid;
        game.packid = packid;
        game.title = title;
        game.version = version;
        game.icon = StubServer.imageUrl("game" + cntid);
        byte[] apk = apk(packid, version, kb);
        game.gamesize = apk.length / 1024 + "KB";
        game.downcount = String.valueOf(100 * kb);
        game.and_link = server.putFile("/apk/" + packid + "-" + version + ".apk", apk);
        games.add(game);
    }

    /**
     * An APK-shaped zip of about kb KB, the same bytes for the same game each time.
     */
    private static byte[] apk(String packid, String version, int kb) {
        byte[] dex = new byte[kb * 1024];
        new Random((packid + version).hashCode()).nextBytes(dex);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + packid + "\" versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(dex);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
