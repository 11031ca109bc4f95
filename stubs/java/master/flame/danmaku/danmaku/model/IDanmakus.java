package master.flame.danmaku.danmaku.model;

import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's item collection.
 */
public interface IDanmakus {
    List<BaseDanmaku> items();
}
