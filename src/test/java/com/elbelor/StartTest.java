/*
 * Checks the first screen of a fresh start. With nobody logged in, the launcher intent leads to
 * the login screen with an empty account field, the +86 zone filled in and a visible password
 * field. A StubServer is started once for the class; there is only one test, so nothing is reset
 * between tests.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elbelor.main.LoginActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        Activity screen = AppStart.follow(AppStart.open(launch));

        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("", ((TextView) screen.findViewById(R.id.nameText)).getText().toString());
        assertEquals("+86", ((TextView) screen.findViewById(R.id.tv_zone)).getText().toString());
        // isShown is true only when the field and every one of its parents are visible, not just
        // the field's own flag.
        assertTrue(screen.findViewById(R.id.pwdText).isShown());
    }
}
