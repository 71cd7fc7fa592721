/*
 * Handles touches on the floating widget's content view and writes shared state straight into the
 * widget's package-visible fields. On every event it records the raw touch position. A move of
 * more than a third of the icon size starts a drag that moves the window. On release, a touch that
 * was not dragged counts as a click. It is routed by its press position to the main icon, the
 * account icon, the help icon or the hide icon. When testing the three menu icons, their bounds
 * are shifted by the menu background's left and top. Every release then clears the drag state and
 * lets the widget snap to the edge.
 */
package com.velretia.sdk.xwan;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.velretia.sdk.activity.WebActivity;

class FloatTouchListener implements View.OnTouchListener {
    final FloatingWidget widget;
    final ImageView accountIcon;
    final ImageView helperIcon;
    final ImageView hideIcon;
    FloatTouchListener(FloatingWidget fWidget,final ImageView account,final ImageView helper,final ImageView hideIcon) {
        this.widget = fWidget;
        this.accountIcon = account;
        this.helperIcon = helper;
        this.hideIcon = hideIcon;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch cancels a pending auto-hide, so the widget does not hide while it is being
        // handled.
        if (widget.hideTimer != null) {
            widget.hideTimer.cancel();
            widget.hideTimer = null;
        }

        // Updated on every event, because updatePosition reads these raw screen coordinates.
        widget.touchRawX = event.getRawX();
        widget.touchRawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press offset inside the content view stays fixed during a drag. This keeps
                // the same point of the widget under the finger.
                widget.touchOffsetX = event.getX();
                widget.touchOffsetY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // Hit tests use the press position, not the release position. All comparisons are
                // strict, so a touch exactly on an icon edge misses.
                if (!widget.dragging) {

                    int menuLeft = widget.backgroundView.getLeft();
                    int menuTop = widget.backgroundView.getTop();
                    // The icon is not being dragged, therefore this is a click
                    if ((widget.touchOffsetX > widget.iconView.getLeft() && widget.touchOffsetX < widget.iconView.getRight()
                            && widget.touchOffsetY > widget.iconView.getTop() && (widget.touchOffsetY < widget.iconView.getBottom()))) {

                        // Tapping the main icon toggles the menu with a 500 ms fade. Hiding the
                        // menu is left to the fade-out listener.
                        if (widget.backgroundView.getVisibility() == View.VISIBLE) {
                            Animation animation = new AlphaAnimation(1, 0);
                            animation.setDuration(500);
                            animation.setAnimationListener(new MenuFadeOutListener(this));
                            widget.backgroundView.startAnimation(animation);

                        } else {
                            // The menu is made visible before the fade-in starts, otherwise the
                            // animation would not be seen.
                            widget.backgroundView.setVisibility(View.VISIBLE);
                            Animation animation = new AlphaAnimation(0, 1);
                            animation.setDuration(500);
                            animation.setAnimationListener(new MenuFadeInListener(this));
                            widget.backgroundView.startAnimation(animation);

                        }
                    }else if((widget.touchOffsetX > menuLeft+accountIcon.getLeft() && widget.touchOffsetX < menuLeft+accountIcon.getRight()
                            && widget.touchOffsetY > menuTop+accountIcon.getTop() && (widget.touchOffsetY < menuTop+accountIcon.getBottom()))){
                        //点击账号中心
                        Intent intent = new Intent(widget.getContext(),WebActivity.class);
                        intent.putExtra("urltag","account");

                        // The widget's context is the activity it was built with, so no new-task
                        // flag is needed to start the page.
                        widget.getContext().startActivity(intent);


                    }else if((widget.touchOffsetX > menuLeft+helperIcon.getLeft() && widget.touchOffsetX < menuLeft+helperIcon.getRight()
                            && widget.touchOffsetY > menuTop+helperIcon.getTop() && (widget.touchOffsetY < menuTop+helperIcon.getBottom()))){
                        //点击帮助
                        Intent intent = new Intent(widget.getContext(),WebActivity.class);
                        intent.putExtra("urltag","helper");

                        widget.getContext().startActivity(intent);
                    }else if((widget.touchOffsetX > menuLeft+hideIcon.getLeft() && widget.touchOffsetX < menuLeft+hideIcon.getRight()
                            && widget.touchOffsetY > menuTop+hideIcon.getTop() && (widget.touchOffsetY < menuTop+hideIcon.getBottom()))){
                        //隐藏到边上
                        widget.hideToEdge();
                    }
                }

                // Reset the dragging flag
                widget.dragging = false;


                // Reset the touch offsets
                widget.touchOffsetX = widget.touchOffsetY = 0;

                // Snap to the screen edge
                widget.snapToEdge();
                // All done
                return true;

            // Integer division sets the threshold: with an iconSize of 96 the finger must move
            // more than 32 px. Once dragging is true, even small moves reposition the window.
            case MotionEvent.ACTION_MOVE:
                // Move once a drag is under way or the finger has moved past a third of the icon size
                if (widget.dragging || Math.abs(widget.touchOffsetX - event.getX()) > (widget.iconSize / 3)
                        || Math.abs(widget.touchOffsetY - event.getY()) > (widget.iconSize / 3)) {
                    // Update the window position
                    widget.updatePosition();
                    // Set the dragging flag
                    widget.dragging = true;

                }
                break;
        }
        // Consuming every event, including ACTION_DOWN, is what keeps the MOVE and UP events
        // arriving here.
        return true;
    }
}
