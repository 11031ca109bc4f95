package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

// SKELETON stand-in (to be written)
public class DrawHandler {
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);
    }
}
