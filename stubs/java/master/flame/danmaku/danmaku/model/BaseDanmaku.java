package master.flame.danmaku.danmaku.model;

// SKELETON stand-in (to be written)
public class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;
    public String text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public long time;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public Duration duration;

    public void setDuration(Duration duration) {
        this.duration = duration;
    }
}
