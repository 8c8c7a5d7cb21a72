/*
 * Exercises the logged-in main screen, its settings tab and the login screen's zone picker and
 * language switch. Most tests log in through LoginTest.login against a StubServer that the class
 * shares and resets before each test. They then click views directly and call AppStart.follow to
 * reach the next screen. Dialogs, popups and toasts are read through Robolectric's shadows, which
 * keep the newest one shown.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.elbelor.main.LoginActivity;
import com.elbelor.main.MainActivity;
import com.elbelor.main.fragment.OtherFragment;
import com.elbelor.main.other.BlRuleActivity;
import com.elbelor.main.other.BlWebViewActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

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
        server.reset();
    }

    /**
     * The tabs live in the child manager of the nav host fragment, and its primary navigation
     * fragment is the destination currently shown.
     */
    static Fragment shownTab(Activity main) {
        Fragment host = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Opens the settings tab of a logged-in main screen. */
    static Activity settings() throws Exception {
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_other);
        // Runs the fragment transaction that the selection posted, so shownTab sees the new tab.
        ShadowLooper.idleMainLooper();
        assertEquals(OtherFragment.class, shownTab(main).getClass());
        return main;
    }

    /** Presses the second button of the newest dialog, after typing into its field if one is given. */
    static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null the field is left untouched, as for the logout dialog, which only asks for
        // confirmation.
        if (text != null) ((EditText) dialog.findViewById(R.id.edtText1)).setText(text);
        dialog.findViewById(R.id.button2).performClick();
    }

    @Test
    public void eachTabOpensAndARestartReturnsToMain() throws Exception {
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        String[] tabs = {"AboFragment", "TikTokFragment", "CommFragment", "StoryFragment", "OtherFragment"};
        int[] ids = {R.id.navigation_abo, R.id.navigation_center, R.id.navigation_comm, R.id.navigation_story, R.id.navigation_other};
        // Walks from the last tab to the first. tabs[i] and ids[i] must stay in the same order, or
        // the check pairs a tab with the wrong fragment.
        for (int i = ids.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(ids[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(tabs[i], shownTab(main).getClass().getSimpleName());
        }

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        // After a login, a new launch skips the login screen and goes straight to the main screen.
        assertEquals(MainActivity.class, AppStart.follow(AppStart.open(launch)).getClass());
    }

    @Test
    public void changedPasswordWorksAtTheNextLoginAndTheOldOneFails() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.ll_change_pw).performClick();
        confirm("pass0001");                       // the old password, checked locally
        // Follows on from the first dialog. The next confirm acts on whichever dialog is newest at
        // that point.
        AppStart.follow(main);
        confirm("newpass01");                      // the new one, sent to the server
        // A successful change ends at the login screen, and the server record for the account
        // holds the new password.
        Activity screen = AppStart.follow(main);
        assertEquals(LoginActivity.class, screen.getClass());
        assertEquals("newpass01", StubServer.data().user("8613800000001").get("password"));

        // The old password now keeps the login screen, while the new one reaches the main screen.
        assertEquals(LoginActivity.class, LoginTest.login("+86", "13800000001", "pass0001").getClass());
        assertEquals(MainActivity.class, LoginTest.login("+86", "13800000001", "newpass01").getClass());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Activity main = settings();
        main.findViewById(R.id.ll_exit).performClick();
        confirm(null);
        assertEquals(LoginActivity.class, AppStart.follow(main).getClass());
        // Logging out also clears the stored logged-in flag.
        assertFalse(com.elbelor.util.Utils.getIsLogined());
    }

    @Test
    public void loginFromAnotherInstallSendsThisOneBackToLogin() throws Exception {
        // The service from ChatTest is destroyed in the finally block, together with the XMPP
        // logout. A failed assertion therefore leaves no connection open for later tests.
        org.robolectric.android.controller.ServiceController<?> service = ChatTest.xmppService();
        try {
            Activity main = LoginTest.login("+86", "13800000001", "pass0001");
            ChatTest.appOnline();
            // Sends a checkAccount request to the server plugin URL for this same account with
            // another resource, as a second install would. The reply is closed unread; only its
            // effect on this running session is checked.
            new java.net.URL(com.elbelor.util.Utils.getServerPluginUrl() + "user?type=checkAccount&jsonStr=" + java.net.URLEncoder.encode(
                    "{account§:8613800000001§§password§:pass0001§§resource§:Elbelor-other}", "UTF-8")).openStream().close();
            // The main screen from before is followed again and must now give way to the login
            // screen, with an alert carrying the other-login message.
            Activity screen = AppStart.follow(main);
            assertEquals(LoginActivity.class, screen.getClass());
            assertEquals(screen.getString(R.string.login_toast_other_login),
                    Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            com.elbelor.xmpp.XmppConnection.getInstance().logoutXmpp();
            service.destroy();
        }
    }

    @Test
    public void rulesAndCardPagesOpenFromSettings() throws Exception {
        Activity main = settings();
        assertEquals("v1.0 (2026-06-03)", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        main.findViewById(R.id.ll_principle).performClick();
        assertEquals(BlRuleActivity.class, AppStart.follow(main).getClass());
        main.findViewById(R.id.ll_card).performClick();
        Activity card = AppStart.follow(main);
        assertEquals(BlWebViewActivity.class, card.getClass());
        // The card page is a WebView whose last loaded URL must contain the expected host.
        assertTrue(Shadows.shadowOf((android.webkit.WebView) card.findViewById(R.id.webview)).getLastLoadedUrl().contains("card.example"));
    }

    @Test
    public void zonePickerListsTheAreaCodesAndSwitchLanguageShowsChinese() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        Activity login = AppStart.follow(AppStart.open(launch));
        login.findViewById(R.id.tv_zone).performClick();
        // The application shadow returns the newest popup window, which is the zone list the click
        // just opened.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        int codes = list.getAdapter().getCount();
        assertTrue(codes > 3);
        int uk = -1;
        // Each row gets a fresh view from the adapter. Rows without a code view are skipped, and
        // when several rows read +44 the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getView(i, null, list).findViewById(R.id.tv_code) != null
                    && "+44".equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_code)).getText().toString())) uk = i;
        }
        // Clicking the row writes its code into the zone field.
        list.performItemClick(null, uk, uk);
        assertEquals("+44", ((TextView) login.findViewById(R.id.tv_zone)).getText().toString());

        login.findViewById(R.id.switch_language).performClick();
        Activity language = AppStart.follow(login);
        language.findViewById(R.id.btn_chinese).performClick();
        // Choosing Chinese brings back a login screen whose button now carries the Chinese label.
        Activity again = AppStart.follow(language);
        assertEquals(LoginActivity.class, again.getClass());
        assertEquals("登录", ((TextView) again.findViewById(R.id.loginBtn)).getText().toString());
        again.findViewById(R.id.tv_zone).performClick();      // a second login screen lists each code once
        assertEquals(codes, ((ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getAdapter().getCount());
    }
}
