package cn.hadcn.keyboard.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where emoticon files lie, written as a uri prefix ("assets://emoticons/moe/1.png").
 */
public class EmoticonBase {

    public enum Scheme {
        ASSETS("assets"),
        FILE("file");

        private final String scheme;

        Scheme(String scheme) {
            this.scheme = scheme;
        }

        public String toUri(String path) {
            return scheme + "://" + path;
        }

        public String crop(String uri) {
            return uri.substring(scheme.length() + 3);
        }

        public static Scheme ofUri(String uri) {
            for (Scheme s : values()) {
                if (uri.startsWith(s.scheme + "://")) {
                    return s;
                }
            }
            // A uri with any other prefix fails here, so open never tries to read it.
            throw new IllegalArgumentException("unknown scheme of " + uri);
        }
    }

    public static InputStream open(Context context, String uri) throws IOException {
        Scheme scheme = Scheme.ofUri(uri);
        String path = scheme.crop(uri);
        return scheme == Scheme.ASSETS ? context.getAssets().open(path) : new FileInputStream(new File(path));
    }
}
