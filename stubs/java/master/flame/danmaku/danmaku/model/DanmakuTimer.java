package master.flame.danmaku.danmaku.model;

// SKELETON stand-in (to be written)
public class DanmakuTimer {
    public long currMillisecond;
}
