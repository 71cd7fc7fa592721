/*
 * Runs the example host under Robolectric and waits until the login dialog shows a page. It prints
 * the test server address from TestSupport. It grants the permissions up front, so the
 * phone-permission check in LoginManager.login passes at once instead of waiting for a resume. It
 * then sets up GameActivity and reads LoginManager's private viewStack by reflection until a page
 * is on it.
 */
package com.velretia.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velretia.sdk.TestSupport;
import com.velretia.sdk.login.LoginManager;

import java.lang.reflect.Field;
import java.util.ArrayDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example host under Robolectric (README's start command; not part of the tests):
 * the SDK server stand-in on 127.0.0.1, permissions granted, GameActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        System.out.println("SDK server stand-in: " + TestSupport.server().url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(GameActivity.class).setup();
        // The field name must match LoginManager's viewStack exactly, or getDeclaredField throws
        // NoSuchFieldException.
        Field f = LoginManager.class.getDeclaredField("viewStack");
        f.setAccessible(true);
        // Read again on each check, because a page is pushed only after init has answered and
        // login has run.
        TestSupport.until(() -> !stack(f).isEmpty());
        System.out.println("login page showing: " + stack(f).peek().getClass().getSimpleName());
    }

    private static ArrayDeque<?> stack(Field f) {
        try {
            // viewStack is an instance field, so it is read from the LoginManager singleton.
            return (ArrayDeque<?>) f.get(LoginManager.getInstance());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
