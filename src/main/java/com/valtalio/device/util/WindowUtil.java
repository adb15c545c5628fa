/*
 * Lets a window draw behind a transparent status bar. adjustTopLayout then pushes a page's own top
 * bar down by the status bar's height, so the bar clears the area that setStatusBar gives up.
 */
package com.valtalio.device.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * @function: 透明状态栏；页面自绘的顶栏移到状态栏之下
 */
public class WindowUtil {

    /**
     * @param darkText dark status bar icons, for a light top bar (Android 6 and later)
     */
    public static void setStatusBar(Window window, boolean darkText) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void adjustTopLayout(Activity activity, RelativeLayout topLayout) {
        // The height comes from the platform's status_bar_height dimension; if that resource is
        // missing, id is 0 and no padding is added.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        // The height is added to the current top padding, so a second call on the same layout
        // shifts it twice.
        topLayout.setPadding(topLayout.getPaddingLeft(), topLayout.getPaddingTop() + height,
                topLayout.getPaddingRight(), topLayout.getPaddingBottom());
    }
}
