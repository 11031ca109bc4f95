package cn.finalteam.galleryfinal;

// SKELETON stand-in (to be written)
public class ThemeConfig {
    public static final ThemeConfig GREEN = new ThemeConfig();
}
