package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/**
 * Stand-in for DanmakuFlameMaster's parser: the items a view starts with.
 */
public abstract class BaseDanmakuParser {
    protected abstract IDanmakus parse();

    /**
     * This parses again on every call; the library keeps its first result.
     */
    public IDanmakus getDanmakus() {
        return parse();
    }
}
