/*
 * Keeps what the Builder was given. The edit folder path is fixed from the context's cache
 * directory at build time, so build() needs a non-null context, and the folder is only created
 * when asked for.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for GalleryFinal's CoreConfig: the picker's context, image loader and theme, and the
 * folder for edited (compressed) copies of photos.
 */
public class CoreConfig {
    private final Context context;
    private final ImageLoader imageLoader;
    private final ThemeConfig themeConfig;
    private final File editPhotoCacheFolder;

    private CoreConfig(Builder builder) {
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        editPhotoCacheFolder = new File(context.getCacheDir(), "GalleryFinal/edittemp");
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    /**
     * The folder for edited copies of photos, made if missing.
     */
    public File getEditPhotoCacheFolder() {
        editPhotoCacheFolder.mkdirs();
        return editPhotoCacheFolder;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        /**
         * Logging of the library; this stand-in logs nothing.
         */
        public Builder setDebug(boolean debug) {
            return this;
        }

        /**
         * The default for openings without a config of their own; every opening here brings one.
         */
        public Builder setFunctionConfig(FunctionConfig config) {
            return this;
        }

        /**
         * Screen transitions of the library; this picker opens with the platform's default.
         */
        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
