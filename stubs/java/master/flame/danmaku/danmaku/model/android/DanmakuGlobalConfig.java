package master.flame.danmaku.danmaku.model.android;

// SKELETON stand-in (to be written)
public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) { return this; }
    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) { return this; }
    public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int max) { return this; }
}
