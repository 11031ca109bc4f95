package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for DanmakuFlameMaster's item: its text and looks, when it starts (danmaku clock) and
 * how long it crosses the screen.
 */
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public final int type;
    public String text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public Duration duration;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
