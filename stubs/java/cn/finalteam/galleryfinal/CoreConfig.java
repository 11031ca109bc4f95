package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

// SKELETON stand-in (to be written)
public class CoreConfig {
    public File getEditPhotoCacheFolder() { return null; }

    public static class Builder {
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {}
        public Builder setDebug(boolean debug) { return this; }
        public Builder setFunctionConfig(FunctionConfig config) { return this; }
        public Builder setNoAnimcation(boolean noAnimation) { return this; }
        public CoreConfig build() { return new CoreConfig(); }
    }
}
