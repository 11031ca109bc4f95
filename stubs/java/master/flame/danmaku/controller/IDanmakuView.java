package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

// SKELETON stand-in (to be written)
public interface IDanmakuView {
    void setCallback(DrawHandler.Callback callback);
    void prepare(BaseDanmakuParser parser);
    void enableDanmakuDrawingCache(boolean enable);
    boolean isPrepared();
    boolean isPaused();
    void start();
    void pause();
    void resume();
    long getCurrentTime();
    void addDanmaku(BaseDanmaku item);
}
