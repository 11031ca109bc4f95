package cn.finalteam.toolsfinal;

import android.content.Context;
import android.util.DisplayMetrics;

// SKELETON stand-in (to be written)
public class DeviceUtils {
    public static DisplayMetrics getScreenPix(Context context) { return context.getResources().getDisplayMetrics(); }
}
