package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's view interface.
 */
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

    /**
     * The items on screen now.
     */
    List<BaseDanmaku> getCurrentVisibleDanmakus();
}
