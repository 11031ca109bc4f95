package master.flame.danmaku.danmaku.model;

// SKELETON stand-in (to be written)
public class Duration {
    public long value;

    public Duration(long value) {
        this.value = value;
    }
}
