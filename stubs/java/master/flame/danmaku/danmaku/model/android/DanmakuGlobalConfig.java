package master.flame.danmaku.danmaku.model.android;

/**
 * Stand-in for DanmakuFlameMaster's shared config: how many items show at once. The stand-in view
 * has one text style and never merges equal texts.
 */
public class DanmakuGlobalConfig {
    public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

    public int maximumVisibleSize = -1;

    public DanmakuGlobalConfig setDanmakuStyle(int style, float... values) {
        return this;
    }

    public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enabled) {
        return this;
    }

    public DanmakuGlobalConfig setMaximumVisibleSizeInScreen(int max) {
        maximumVisibleSize = max;
        return this;
    }
}
