package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

// SKELETON stand-in (to be written)
public class DanmakuView extends View implements IDanmakuView {
    public DanmakuView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setCallback(DrawHandler.Callback callback) {}
    public void prepare(BaseDanmakuParser parser) {}
    public void enableDanmakuDrawingCache(boolean enable) {}
    public boolean isPrepared() { return false; }
    public boolean isPaused() { return false; }
    public void start() {}
    public void pause() {}
    public void resume() {}
    public long getCurrentTime() { return 0; }
    public void addDanmaku(BaseDanmaku item) {}
}
