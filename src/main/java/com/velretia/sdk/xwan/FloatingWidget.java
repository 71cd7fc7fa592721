/*
 * A floating overlay added through the activity's window manager as an application-level window.
 * It holds an inflated icon-and-menu layout plus a collapsed icon that is created with visibility
 * GONE. One static instance is tied to the activity that built it; when that activity finishes or
 * is destroyed, the instance is removed and replaced. The touch listener writes touch coordinates
 * and the dragging flag into package-visible fields, which updatePosition, snapToEdge and
 * hideToEdge then read. The widget starts hidden. show starts a three-second auto-hide timer,
 * which hide or any touch cancels.
 */
package com.velretia.sdk.xwan;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velretia.sdk.ui.DisplayUtils;
import com.velretia.sdk.ui.ResourceUtils;

import java.util.Timer;

public class FloatingWidget extends RelativeLayout {

    private WindowManager windowManager;
    private int screenWidth;
    private int screenHeight;
    /**
     * A pixel size picked from the density bucket. The touch listener uses it as the drag
     * threshold.
     */
    int iconSize;
    private WindowManager.LayoutParams windowParams;
    /**
     * The press offset inside the content view, set on ACTION_DOWN and reset to 0 on release.
     */
    float touchOffsetX = 0;
    float touchOffsetY = 0;
    /**
     * The latest raw screen coordinates of the touch, rewritten on every touch event.
     */
    float touchRawX = 0;
    float touchRawY = 0;
    boolean dragging = false;
    View contentView;
    ImageView collapsedIconView;
    View backgroundView;
    ImageView iconView;

    private static FloatingWidget instance = null;
    /**
     * The time of the last accepted toggle, used to ignore toggles that come within 500 ms of it.
     */
    private long lastToggleTime;
    /**
     * Shared with the touch listener, which cancels it and sets it to null on every touch.
     */
    Timer hideTimer;

    /**
     * The activity is used only on the first call; later activities are ignored once the instance
     * exists, until its activity finishes or is destroyed: then the widget leaves that window and a
     * new one is made for the given activity.
     */
    public static FloatingWidget getInstance(Activity activity) {
        // The context is always the activity passed to the constructor, so the cast holds.
        Activity owner = instance == null ? null : (Activity) instance.getContext();
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            // removeView throws for a view that is not attached, so the widget is removed only
            // while it is attached.
            if (instance.isAttachedToWindow()) {
                instance.windowManager.removeView(instance);
            }
            instance = null;
        }
        if (instance == null) {
            instance = new FloatingWidget(activity);
        }
        return instance;
    }

    public FloatingWidget(Activity activity) {

        super(activity);
        // Both utilities are set up before the resource and dp lookups below use them.
        ResourceUtils.init(activity);
        DisplayUtils.init(activity);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        contentView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("layout_xwan"), null);

        backgroundView = contentView.findViewById(ResourceUtils
                .getId("layout_xwan_bg"));
        iconView = (ImageView) contentView.findViewById(ResourceUtils
                .getId("image_xwan_icon"));
        ImageView accountIcon = (ImageView) contentView.findViewById(ResourceUtils
                .getId("image_xwan_account"));
        ImageView helperIcon = (ImageView) contentView.findViewById(ResourceUtils
                .getId("image_xwan_service"));
        ImageView hideIcon = (ImageView) contentView.findViewById(ResourceUtils
                .getId("image_xwan_hide"));
        contentView
                .setOnTouchListener(new FloatTouchListener(this,accountIcon,helperIcon,hideIcon));

        // Content is added first and the collapsed icon second, so the icon draws on top at the
        // top-left corner.
        addView(contentView);

        collapsedIconView = new ImageView(this.getContext());
        collapsedIconView.setImageDrawable(this.getContext().getResources()
                .getDrawable(ResourceUtils.getDrawableId("icon_xwan_left")));

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DisplayUtils.dpToPx(0), 0, 0);

        collapsedIconView.setLayoutParams(layoutParams);
        collapsedIconView.setVisibility(View.GONE);

        addView(collapsedIconView);
        collapsedIconView.setOnClickListener(new CollapsedIconClickListener(this));

        // The activity's window manager lets a TYPE_APPLICATION window attach to that activity's
        // window token.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        iconSize = getIconSizeForDensity(displayMetrics.densityDpi);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the math
        // in updatePosition relies on. FLAG_NOT_FOCUSABLE leaves key input with the activity
        // underneath and lets touches outside the widget reach it.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.y = 100;

        windowManager.addView(this, windowParams);

        // The window is attached first and then hidden, so show only has to change visibility.
        hide();
    }

    /**
     * Maps the density bucket to a size: 320 dpi (xhdpi) gives 96, and anything above xhdpi gives
     * 108.
     */
    private int getIconSizeForDensity(int densityDpi) {
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return 36;
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return 48;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 72;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 96;
        } else {
            return 108;
        }
    }

    /**
     * Hides the widget at the left edge when its menu is closed and it sits within half an icon of that edge
     */
    final void snapToEdge() {
        if (backgroundView == null || iconView == null) {
            return;
        }

        if (backgroundView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The threshold is half the icon's measured width: with a width of 96, any x of 48 or less
        // hides the widget.
        if (windowParams.x <= (iconView.getWidth() / 2)) {
            hideToEdge();
        }
    }

    /**
     * Closes the menu, pins the window to x = 0, then slides the content left by the icon's right
     * edge over 500 ms. The end of the slide is left to the animation listener.
     */
    final void hideToEdge() {
        if (backgroundView.getVisibility() == View.VISIBLE) {
            backgroundView.setVisibility(View.GONE);
        }
        windowParams.x = 0;
        windowManager.updateViewLayout(this, windowParams);
        Animation animation = new TranslateAnimation(0, -iconView.getRight(), 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new HideToEdgeAnimationListener(this));
        contentView.startAnimation(animation);
    }


    /**
     * Updates the window position
     */
    final void updatePosition() {
        // Keeps the press point under the finger: a raw x of 300 with an offset of 40 puts the
        // window at x = 260.
        windowParams.x = (int) (touchRawX - touchOffsetX);
        windowParams.y = (int) (touchRawY - touchOffsetY);
        windowManager.updateViewLayout(this, windowParams);
    }

    /**
     * A cancelled Timer cannot schedule again, so a fresh one replaces it each time. The task runs
     * after 3 s on that timer's background thread.
     */
    public void scheduleAutoHide() {
        if (hideTimer == null) {
            hideTimer = new Timer();
        } else {
            hideTimer.cancel();
            hideTimer = new Timer();
        }

        hideTimer.schedule(new AutoHideTask(this), 3000);
    }


    public void show() {
        // isShown is true only when this view and its ancestors are visible, so an already visible
        // widget keeps its current timer.
        if (isShown()) {
            return;
        }
        setVisibility(View.VISIBLE);
    	// While the collapsed icon is showing, no auto-hide is scheduled.
    	if (collapsedIconView.getVisibility() == View.VISIBLE) {
    		return; 
    	}

        scheduleAutoHide();
    }

    public void hide() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        setVisibility(View.GONE);
    }

    /**
     * Calls within 500 ms of the last accepted one are ignored: toggles at 0 ms and 300 ms flip
     * visibility only once. Showing here restores the expanded content and schedules no auto-hide.
     */
    public void toggleVisibility() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastToggleTime < 500) {
            return;
        }
        lastToggleTime = nowTime;
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        	collapsedIconView.setVisibility(View.GONE);
        	contentView.setVisibility(View.VISIBLE);
        }
    }
}
