/*
 * Drives the login flow under Robolectric. Each test opens the app from its launcher intent, fills
 * the login screen's zone, account and password fields, clicks login and follows through AppStart
 * to whatever screen is in front afterwards. A StubServer is started once for the class and reset
 * before every test, so each test begins from the same seeded accounts. A test ends either on
 * MainActivity with the stored login state set, or back on LoginActivity with the toast for that
 * refusal.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elbelor.main.LoginActivity;
import com.elbelor.main.MainActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Shared by every test in the class; startServer sets it before any test runs, and stopServer
     * closes it after the last one.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetServer() {
        // Gives each test the server's reset data rather than whatever an earlier test changed.
        server.reset();
    }

    /** From the app's start: the launcher, then the login screen with the given zone, account and password. */
    static Activity login(String zone, String account, String password) throws Exception {
        // Starts the run where a tap on the app icon would: the package's launcher intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        Activity screen = AppStart.follow(AppStart.open(launch));
        // The helper can only fill in the login screen, so any other first screen fails the test
        // here.
        assertEquals(LoginActivity.class, screen.getClass());
        ((TextView) screen.findViewById(R.id.tv_zone)).setText(zone);
        ((TextView) screen.findViewById(R.id.nameText)).setText(account);
        ((TextView) screen.findViewById(R.id.pwdText)).setText(password);
        // The click may start a request. follow then returns the screen in front, which is the
        // same login screen when the login is refused.
        screen.findViewById(R.id.loginBtn).performClick();
        return AppStart.follow(screen);
    }

    @Test
    public void seededAccountLandsOnMainWithFiveTabs() throws Exception {
        Activity main = login("+86", "13800000001", "pass0001");

        assertEquals(MainActivity.class, main.getClass());
        assertEquals(5, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        // The stored username joins the zone's digits to the number: "+86" and "13800000001" give
        // "8613800000001".
        assertEquals("8613800000001", Utils.getUsername());
        assertTrue(Utils.getIsLogined());
    }

    @Test
    public void wrongPasswordAndUnknownMobileShowTheirMessages() throws Exception {
        Activity screen = login("+86", "13800000001", "wrong");
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.login_toast_password_error), ShadowToast.getTextOfLatestToast());

        // This second start from the launcher works because the refused login left nobody logged
        // in, so the login screen opens again.
        screen = login("+86", "13899999999", "pass0001");
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.login_toast_mobile_error), ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.getIsLogined());
    }

    @Test
    public void emptyAccountIsRefusedBeforeAnyRequest() throws Exception {
        Activity screen = login("+86", "", "pass0001");
        assertEquals(LoginActivity.class, screen.getClass());
        // The refusal's toast is the account field's hint text.
        assertEquals(screen.getString(R.string.login_account_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedAccountStaysOnLogin() throws Exception {
        Activity screen = login("+86", "13800000004", "pass0004");
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals(screen.getString(R.string.login_toast_locked), ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.getIsLogined());
    }
}
