package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for DanmakuFlameMaster's view (the renderer is not rebuilt): a plain view with its own
 * clock, which runs while started and not paused. Each added item crosses the view right to left
 * over its duration from its time on that clock, one row per item on screen.
 */
public class DanmakuView extends View implements IDanmakuView {

    private final List<BaseDanmaku> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long clockBase;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare(BaseDanmakuParser parser) {
        items.addAll(parser.getDanmakus().items());
        prepared = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    /**
     * Ignored here, since this view draws its text straight onto the canvas; the library turns its
     * bitmap drawing cache on or off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void start() {
        started = true;
        paused = false;
        clockBase = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void pause() {
        if (!paused) {
            timer.currMillisecond = getCurrentTime();
            paused = true;
        }
    }

    @Override
    public void resume() {
        if (paused) {
            paused = false;
            clockBase = SystemClock.uptimeMillis() - timer.currMillisecond;
            invalidate();
        }
    }

    @Override
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return paused ? timer.currMillisecond : SystemClock.uptimeMillis() - clockBase;
    }

    @Override
    public synchronized void addDanmaku(BaseDanmaku item) {
        items.add(item);
        postInvalidate();
    }

    @Override
    public synchronized List<BaseDanmaku> getCurrentVisibleDanmakus() {
        long now = getCurrentTime();
        List<BaseDanmaku> visible = new ArrayList<>();
        for (BaseDanmaku item : items) {
            if (item.time <= now && now < item.time + item.duration.value
                    && visible.size() != DanmakuGlobalConfig.DEFAULT.maximumVisibleSize) {
                visible.add(item);
            }
        }
        return visible;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        long now = getCurrentTime();
        for (Iterator<BaseDanmaku> it = items.iterator(); it.hasNext(); ) {
            BaseDanmaku item = it.next();
            if (now >= item.time + item.duration.value) {
                it.remove();
            }
        }
        int row = 0;
        for (BaseDanmaku item : getCurrentVisibleDanmakus()) {
            paint.setTextSize(item.textSize);
            paint.setColor(item.textColor);
            paint.setShadowLayer(2, 0, 0, item.textShadowColor);
            float width = paint.measureText(item.text) + 2 * item.padding;
            float progress = (now - item.time) / (float) item.duration.value;
            float x = getWidth() - progress * (getWidth() + width) + item.padding;
            float y = (row++ + 1) * (item.textSize + 2 * item.padding);
            canvas.drawText(item.text, x, y, paint);
        }
        if (started && !paused && !items.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
