package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/**
 * Image uploads of the server stand-in: the "zzfile" part of a multipart POST is kept and served
 * back at the URL the answer gives.
 */
public class Uploads {

    private final StubServer server;
    private int nextId = 1;

    Uploads(StubServer server) {
        this.server = server;
    }

    void register() {
        server.on("wanba", "uploadimg", this::upload);
        server.on("native", "uploadimg", this::upload);
    }

    private Object upload(StubServer.Request request) {
        byte[] file = part(request.body, request.contentType, "zzfile");
        if (file == null) {
            return StubServer.result(0, "没有上传文件");
        }
        String url = server.putFile("/upload/" + nextId++ + ".jpg", file);
        Map<String, Object> answer = StubServer.result(1, "上传成功");
        answer.put("imgurl", url);
        answer.put("bigurl", url);
        return answer;
    }

    /**
     * The bytes of the named part of a multipart/form-data body, or null.
     */
    private static byte[] part(byte[] body, String contentType, String name) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + contentType.substring(at + 9).replaceAll("^\"|\"?(;.*)?$", "");
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf("\r\n" + boundary, start + boundary.length());
            int headersEnd = text.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                return null;
            }
            if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headersEnd + 4, next);
            }
            start = next + 2;
        }
        return null;
    }
}
