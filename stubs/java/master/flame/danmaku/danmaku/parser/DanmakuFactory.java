package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

// SKELETON stand-in (to be written)
public class DanmakuFactory {
    public static BaseDanmaku createDanmaku(int type) { return new BaseDanmaku(); }
}
