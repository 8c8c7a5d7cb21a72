package com.elbelor.stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the server stand-in, launches the manifest's launcher activity
 * under Robolectric (the app's host here), follows the screens it opens and prints the screen it
 * reaches with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static StubServer server;

    /** Before Robolectric creates the Application, which asks ip-api for the country. */
    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elbelor");
        Activity screen = open(launch);
        System.out.println("started: " + screen.getClass().getName());
        screen = follow(screen);
        System.out.println("screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    /** Waits (bounded) for each activity that a screen starts and opens it, as the system would. */
    public static Activity follow(Activity screen) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // a system screen, such as the permission request: the user closes it
                System.out.println("system: " + next.getAction());
            } else if (next != null) {
                screen = open(next);
                System.out.println("opened: " + screen.getClass().getName());
                i = 0;
            } else if (i > 20) {
                return screen;
            }
            Thread.sleep(100);
        }
        return screen;
    }

    /** Opens the activity that an intent names, through the manifest. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    public static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
            System.out.println("  " + name + ": \"" + t.getText() + "\"" + (t.getHint() != null ? " (hint \"" + t.getHint() + "\")" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i));
        }
    }
}
