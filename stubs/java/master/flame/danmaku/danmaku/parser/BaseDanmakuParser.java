package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

// SKELETON stand-in (to be written)
public abstract class BaseDanmakuParser {
    protected abstract IDanmakus parse();
}
