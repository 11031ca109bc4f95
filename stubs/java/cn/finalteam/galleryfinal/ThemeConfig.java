package cn.finalteam.galleryfinal;

/**
 * Stand-in for GalleryFinal's ThemeConfig: the colour of the picker's title bar.
 */
public class ThemeConfig {
    public static final ThemeConfig GREEN = new ThemeConfig(0xFF4CAF50);

    private final int titleBarBgColor;

    public ThemeConfig(int titleBarBgColor) {
        this.titleBarBgColor = titleBarBgColor;
    }

    public int getTitleBarBgColor() {
        return titleBarBgColor;
    }
}
