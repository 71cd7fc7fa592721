/*
 * A single Robolectric scenario for the floating widget. It resets the widget singleton, registers
 * the accelerometer listener, and logs in through the dialog. It then checks that the widget
 * appears, moves when dragged, opens and closes its menu, opens the account and service pages in
 * WebActivity with token and uid, hides to the edge and returns, hides again after a flip and
 * releases the sensor listener. Touches go to contentView, and the main looper advances 600 ms
 * after each one. The last part checks that a new activity gets its own widget once the first is
 * destroyed.
 */
package com.velretia.sdk.xwan;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.velretia.sdk.TestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.velretia.sdk.R;
import com.velretia.sdk.SdkConstants;
import com.velretia.sdk.TestSupport;
import com.velretia.sdk.XSDK;
import com.velretia.sdk.activity.WebActivity;
import com.velretia.sdk.login.LoginManager;
import com.velretia.sdk.login.view.LoginView2;
import com.velretia.stub.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetTest {
    final SdkServerStub server = TestSupport.server();
    /**
     * The controller is kept so the first activity can be paused, stopped and destroyed at the
     * end.
     */
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    Activity activity = controller.get();
    SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    FloatingWidget widget;

    /**
     * Depth-first search that returns v itself when p holds, otherwise the first match among its
     * descendants, or null. Unlike LoginTest's find, it does not skip hidden views.
     */
    private static View find(View v, Predicate<View> p) {
        for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return p.test(v) ? v : null;
    }

    private void flip() {
        // Sends two accelerometer readings to the registered listeners: z = -9.8, then 9.8.
        for (float z : new float[] {-9.8f, 9.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, z}).build());
        }
    }

    private void touch(int action, float x, float y) {
        // Both downTime and eventTime are 0. The x and y are in contentView's own coordinates.
        widget.contentView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Advances the main looper 600 ms so any work the widget delays after an event runs before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Adds the left and top offsets of each view up to contentView. For example, a 40×40 icon
        // at left 10 and top 20 directly inside contentView is tapped at (30, 40). A view outside
        // contentView walks up to a null parent and throws.
        for (View v = view; v != widget.contentView; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void widgetShowsAfterLoginOpensPagesHidesToTheEdgeAndFlips() throws Exception {
        // The widget is a process singleton: start logged out with a new one on this activity.
        XSDK.getInstance().logout(activity, null);
        // The singleton is cleared by reflection so getInstance builds a widget on this activity
        // rather than reusing an earlier one.
        Field instance = FloatingWidget.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        widget = FloatingWidget.getInstance(activity);
        // The shadow SensorManager has no accelerometer until one is added. Calling
        // GetSensorManager twice must still leave a single listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        XSDK.getInstance().GetSensorManager(activity);
        XSDK.getInstance().GetSensorManager(activity);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // While logged out, the widget stays GONE even after a flip.
        flip();
        assertEquals(View.GONE, widget.getVisibility());

        server.addAccount("xwan01", "secret1");
        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        XSDK.getInstance().login(activity, new TestSupport.Answers());
        until(() -> ShadowDialog.getLatestDialog() != null);
        // The login page is found in whatever dialog was shown last, by type rather than through
        // LoginManager.
        LoginView2 page = (LoginView2) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof LoginView2);
        page.usernameItem.editText.setText("xwan01");
        page.passwordItem.editText.setText("secret1");
        find(page, v -> v instanceof Button && "登录".equals(((Button) v).getText().toString())).performClick();
        until(() -> LoginManager.getInstance().isLoggedIn());
        assertTrue(widget.isShown());
        // A drag moves the window; taps are hit-tested in contentView coordinates.

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // Dragging from (10, 10) to (110, 210) must leave the window params at x 100 and y 200,
        // equal to the drag offset.
        touch(MotionEvent.ACTION_MOVE, 110, 210);
        touch(MotionEvent.ACTION_UP, 110, 210);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) widget.getLayoutParams();
        assertEquals(100, params.x);
        assertEquals(200, params.y);

        // The first tap on the icon shows the menu background and the second hides it. The third
        // reopens the menu for the icon taps below.
        tap(widget.iconView);
        assertEquals(View.VISIBLE, widget.backgroundView.getVisibility());
        tap(widget.iconView);
        assertEquals(View.GONE, widget.backgroundView.getVisibility());

        tap(widget.iconView);
        int[] icons = {R.id.image_xwan_account, R.id.image_xwan_service};
        String[] paths = {SdkConstants.mycenterMainPath, SdkConstants.mycenterHelperPath};
        // For each menu icon, the next started intent is run as a real WebActivity, whose first
        // content child is the WebView. Its last loaded URL must be the default API base plus the
        // page path, with the token and uid as query.
        for (int i = 0; i < 2; i++) {
            tap(widget.findViewById(icons[i]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(SdkConstants.defaultApiUrl + paths[i] + "?token=" + server.tokenOf("xwan01") + "&uid="
                    + LoginManager.getInstance().getAccount().id, shadowOf(view).getLastLoadedUrl());
        }

        // Hide collapses the widget to the edge icon and moves the window to x 0.
        tap(widget.findViewById(R.id.image_xwan_hide));
        assertEquals(View.GONE, widget.contentView.getVisibility());
        assertEquals(View.VISIBLE, widget.collapsedIconView.getVisibility());
        assertEquals(0, params.x);
        // The edge icon brings it back; three idle seconds (a real Timer) hide it again.
        widget.collapsedIconView.performClick();
        // The edge icon restores the content. The loop then advances the looper until the timer
        // has collapsed it again.
        assertEquals(View.VISIBLE, widget.contentView.getVisibility());
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return widget.collapsedIconView.getVisibility() == View.VISIBLE;
        });

        // Once shown, the widget goes GONE after a flip. Release then unregisters the only sensor
        // listener.
        flip();
        assertEquals(View.GONE, widget.getVisibility());
        XSDK.getInstance().release(activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());

        // A later activity gets a widget of its own once the first is gone.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        // After the first activity is destroyed, getInstance(next) builds a widget whose context
        // is next, and show makes it visible there.
        controller.pause().stop().destroy();
        widget = FloatingWidget.getInstance(next);
        widget.show();
        assertSame(next, widget.getContext());
        assertTrue(widget.isShown());
    }
}
