/*
 * Robolectric tests cover the basic lists (sex, marital, pet, temper, profession and others) and
 * user profiles. After login the app syncs these lists and the user's own profile from a
 * StubServer, and the tests check what the story tab, the profile editor and another user's
 * profile show, which edits reach the server's user records, and how permission flags hide
 * details. Each test resets the server data, closes the local database and creates CalawaService
 * as the Application would. stored() copies a server user record under the data lock, and
 * waitUntil() polls while idling the main looper, since syncs and saves finish asynchronously.
 * Screens started for a result are handled by started(), and answer() delivers their results back
 * to the caller.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elbelor.abo.AboListActivity;
import com.elbelor.basic.BasicManager;
import com.elbelor.basic.FunctionAdapter;
import com.elbelor.basic.dao.FunctionDAO;
import com.elbelor.basic.dao.MaritalDAO;
import com.elbelor.basic.dao.PetDAO;
import com.elbelor.basic.dao.SexDAO;
import com.elbelor.basic.dao.TemperDAO;
import com.elbelor.chat.ChatActivity;
import com.elbelor.helper.DBHelper;
import com.elbelor.service.CalawaService;
import com.elbelor.main.MainActivity;
import com.elbelor.main.view.InfoItemView;
import com.elbelor.story.StoryListActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.user.EditUserInfoActivity;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserInfoActivity;
import com.elbelor.util.Utils;
import com.elbelor.util.wheel.WheelView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BasicTest {

    /**
     * Class-wide server, reset before each test instead of restarted.
     */
    static StubServer server;
    /**
     * Usernames of the two test accounts: country code 86 followed by the mobile numbers used at
     * login. LIN holds role 10.
     */
    static final String LIN = "8613800000001", MEI = "8613800000002";

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * CalawaService for the current test, created in freshInstall and destroyed after the test.
     */
    ServiceController<CalawaService> service;

    /** A fresh install against the stand-in's starting data, with the service the Application starts. */
    @Before
    public void freshInstall() {
        // Restores the starting records, so users and lists edited by one test look unchanged to
        // the next.
        server.reset();
        DBHelper.getInstance().closeDB();
        service = Robolectric.buildService(CalawaService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    /**
     * Copies the server's record of a user under the data lock, so the caller reads a snapshot
     * that later server writes don't change.
     */
    static Map<String, String> stored(String username) {
        synchronized (StubServer.data()) {
            return new java.util.HashMap<>(StubServer.data().user(username));
        }
    }

    /**
     * Polls up to 200 times, 50 ms apart, about ten seconds in all. The final idle runs whatever
     * the last poll's work posted before the assertion checks.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    /** Logs in from the app's start and waits for the syncs run after login: lists and own profile as stored. */
    static Activity loginSynced(String mobile, String password, String username) throws Exception {
        // LoginTest drives the login screens from the app's start.
        Activity main = LoginTest.login("+86", mobile, password);
        assertEquals(MainActivity.class, main.getClass());
        Map<String, String> s = stored(username);
        // Sync counts as done when profession 3 has a name, the local intro and see_user match the
        // server's (an absent see_user counts as empty), and the local city reads 0.
        waitUntil(() -> !com.elbelor.basic.dao.ProfessionDAO.getInstance().getProfessionStr(3).isEmpty()
                && Objects.equals(s.get("intro"), UserDAO.getInstance().getUserInfoByUsername(username).intro)
                && UserDAO.getInstance().getUserInfoByUsername(username).city == 0
                && Objects.equals(s.getOrDefault("see_user", ""), UserDAO.getInstance().getUserPermByUsername(username).see_user));
        return main;
    }

    /**
     * Switches the bottom navigation to the story tab, which shows the logged-in user's profile
     * rows, and returns the same activity.
     */
    static Activity storyTab(Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_story);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Value text of an InfoItemView profile row.
     */
    static String row(Activity a, int id) {
        return ((InfoItemView) a.findViewById(id)).getValue();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Turns the wheel of the newest dialog to an item and presses its confirm button. */
    static void pick(int wheel, int index, int confirm) {
        // Wheel items count from 0, and in these dialogs item 0 is the prompt, so the first real
        // value is item 1.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(wheel)).setCurrentItem(index);
        d.findViewById(confirm).performClick();
    }

    /** The start of an activity for a result (taken off both lists of starts); its result goes back with answer(). */
    static ShadowActivity.IntentForResult started(Activity caller) {
        // The start appears both in the for-result list and in the plain list. Removing it from
        // the plain one too keeps later getNextStartedActivity checks from seeing it.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Shadows.shadowOf(caller).getNextStartedActivity();
        return request;
    }

    static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // Delivers the callee's result code and data to the caller's onActivityResult, matched to
        // the request through its intent.
        Shadows.shadowOf(caller).receiveResult(request.intent, Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
    }

    static void actionBarButton(Activity a, int id) {
        ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id).performClick();
    }

    /**
     * Opens a user's profile screen directly, with chatName and username both set to the viewed
     * user.
     */
    static Activity profileOf(String viewed) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class);
        intent.putExtra("chatName", viewed);
        intent.putExtra("username", viewed);
        return AppStart.open(intent);
    }

    @Test
    public void basicListsSyncedAfterLoginFillTheOwnProfile() throws Exception {
        // Every row checked below comes from Lin's starting record on the server, synced at login.
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));

        assertEquals(3, SexDAO.getInstance().getDatas().length);   // prompt, Male, Female
        assertEquals("Single", row(main, R.id.iiv_marry));          // marital 1, named by the synced list
        assertEquals("Lin Admin", row(main, R.id.iiv_nickname));
        assertEquals("1985-06-01", row(main, R.id.iiv_born));
        assertEquals("175cm", row(main, R.id.iiv_height));
        assertEquals("Keeps the team going", text(main, R.id.tv_intro_content));
    }

    @Test
    public void editedSexBirthdayAreaAndProfessionStayAfterARestartAndReachTheServer() throws Exception {
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        // tv_info_edit opens the profile editor.
        main.findViewById(R.id.tv_info_edit).performClick();
        Activity edit = AppStart.follow(main);
        assertEquals(EditUserInfoActivity.class, edit.getClass());

        edit.findViewById(R.id.iiv_sex).performClick();
        // Sex item 2 is Female.
        pick(R.id.wheel_wv_first, 2, R.id.wheel_btn_confirm);
        edit.findViewById(R.id.iiv_born).performClick();
        // Year item 51 is 1990 − 1940 + 1, so the year wheel starts at 1940 after the leading
        // prompt; month item 7 and day item 15 then give 1990-07-15.
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((WheelView) birthday.findViewById(R.id.wl_year)).setCurrentItem(1990 - 1940 + 1);
        ((WheelView) birthday.findViewById(R.id.wl_month)).setCurrentItem(7);
        ((WheelView) birthday.findViewById(R.id.wl_day)).setCurrentItem(15);
        birthday.findViewById(R.id.btn_sure).performClick();
        edit.findViewById(R.id.iiv_city).performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.wv_province)).setCurrentItem(3);   // 广东省
        ((WheelView) area.findViewById(R.id.wv_city)).setCurrentItem(2);       // 深圳市
        ((WheelView) area.findViewById(R.id.wv_district)).setCurrentItem(2);   // 南山区
        // Confirming writes province, city and district to the row, separated by spaces.
        area.findViewById(R.id.wheel_btn_confirm).performClick();

        edit.findViewById(R.id.iiv_profession).performClick();
        // The profession row starts the function list for a result, with request code 486.
        ShadowActivity.IntentForResult toFunctions = started(edit);
        assertEquals(486, toFunctions.requestCode);
        Activity functions = AppStart.open(toFunctions.intent);
        ((ListView) functions.findViewById(R.id.listView1)).performItemClick(null, 1, 1); // Technology > Software development
        // Picking a category starts that category's job list, again for a result.
        ShadowActivity.IntentForResult toJobs = started(functions);
        Activity jobs = AppStart.open(toJobs.intent);
        ((ListView) jobs.findViewById(R.id.listView1)).performItemClick(null, 0, 0);      // Programmer
        jobs.findViewById(R.id.sure).performClick();
        // Results go back innermost first: the job list's choice goes to the function list, then
        // the function list's result goes to the editor.
        answer(functions, toJobs, jobs);
        answer(edit, toFunctions, functions);

        assertEquals("Female", row(edit, R.id.iiv_sex));
        assertEquals("1990-07-15", row(edit, R.id.iiv_born));
        assertEquals("广东省 深圳市 南山区", row(edit, R.id.iiv_city));
        assertEquals("Programmer", row(edit, R.id.iiv_profession));
        // right_btn1 saves the profile to the server.
        actionBarButton(edit, R.id.right_btn1);
        // The server stores the area as city 18, so once that value appears the save has arrived.
        waitUntil(() -> "18".equals(stored(LIN).get("city")));
        Map<String, String> s = stored(LIN);
        assertEquals("2", s.get("sex"));
        assertEquals("1990-07-15", s.get("born"));
        // Programmer is stored as profession 3.
        assertEquals("3", s.get("profession"));

        // A new start from the launcher intent reads the profile back from the local store.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        Activity again = storyTab(AppStart.follow(AppStart.open(launch)));
        assertEquals("Female", row(again, R.id.iiv_sex));
        assertEquals("1990-07-15", row(again, R.id.iiv_born));
        // The story tab shows the area without spaces, while the editor shows it spaced.
        assertEquals("广东省深圳市南山区", row(again, R.id.iiv_city));
        assertEquals("Programmer", row(again, R.id.iiv_profession));
        again.findViewById(R.id.tv_info_edit).performClick();
        Activity editAgain = AppStart.follow(again);
        assertEquals("广东省 深圳市 南山区", row(editAgain, R.id.iiv_city));
        assertEquals("Programmer", row(editAgain, R.id.iiv_profession));
    }

    @Test
    public void changedIntroIsShownAndStored() throws Exception {
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        // tv_intro_edit opens a dialog prefilled with the current intro.
        main.findViewById(R.id.tv_intro_edit).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keeps the team going", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editText)).setText("Runs the bakery");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Runs the bakery", text(main, R.id.tv_intro_content));
        waitUntil(() -> "Runs the bakery".equals(stored(LIN).get("intro")));
        waitUntil(() -> stored(LIN).get("edit_time").equals(UserDAO.getInstance().getUserByUsername(LIN).edit_time));   // the reply is read
        // Fields outside the intro edit keep their local values.
        assertEquals("1985-06-01", UserDAO.getInstance().getUserByUsername(LIN).born);
        assertEquals("Runs the bakery", UserDAO.getInstance().getUserInfoByUsername(LIN).intro);
        assertEquals("175cm", stored(LIN).get("height"));   // the rest of the profile is kept
    }

    @Test
    public void pickedAvatarIsUploadedStoredAndServedWhereTheAppLoadsIt() throws Exception {
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        // The picked image is a copy of the app's default avatar, so the bytes the server returns
        // can be compared with it.
        File picked = new File(main.getCacheDir(), "me.png");
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/default_avatar.png").toPath());
        Files.write(picked.toPath(), png);

        ShadowSystemClock.advanceBy(Duration.ofHours(1));   // the picker ignores a tap within 600 ms of the last one
        main.findViewById(R.id.main_story_head).performClick();
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result); // the picker's answer

        // Waits until the server stores an avatar path under /head/ and the local user record
        // holds the same path.
        waitUntil(() -> stored(LIN).getOrDefault("avatar", "").startsWith("/head/")
                && stored(LIN).get("avatar").equals(UserDAO.getInstance().getUserByUsername(LIN).avatar));
        // Fetches the image from the server's images URL and compares it byte for byte with the
        // picked file.
        try (InputStream in = new URL(Utils.getServerImagesUrl() + stored(LIN).get("avatar")).openStream()) {
            assertTrue(java.util.Arrays.equals(png, in.readAllBytes()));
        }
    }

    @Test
    public void anotherUsersProfileShowsWhatItsFlagsAllowAndOpensChatAndLists() throws Exception {
        synchronized (StubServer.data()) {
            StubServer.data().user(MEI).put("see_user", LIN);      // Mei may look at Lin
            StubServer.data().user(LIN).put("close_happy", "1");   // Lin hides the happy values
        }
        loginSynced("13800000002", "pass0002", MEI);
        Activity profile = profileOf(LIN);
        // Marital status appears once the profile is fetched; Lin's profile isn't closed, so his
        // details show.
        waitUntil(() -> "Single".equals(row(profile, R.id.iiv_marry)));
        assertEquals("Keeps the team going", text(profile, R.id.tv_intro_content));
        assertEquals("175cm", row(profile, R.id.iiv_height));

        actionBarButton(profile, R.id.right_btn1);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // close_happy disables the happy entry, while the story entry stays enabled.
        assertFalse(menu.getMenu().findItem(R.id.abo_menu_happy).isEnabled());
        MenuItem story = menu.getMenu().findItem(R.id.abo_menu_story);
        assertTrue(story.isEnabled());
        // Calling the listener opens Lin's story list, with LIN as the username extra.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(story);
        Intent opened = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(StoryListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LIN, opened.getStringExtra("username"));
        // The goal entry opens the Abo list.
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.abo_menu_goal));
        assertEquals(AboListActivity.class.getName(), Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // right_btn2 starts a chat with the viewed user.
        actionBarButton(profile, R.id.right_btn2);
        assertEquals(ChatActivity.class.getName(), Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aProfessionCategoryWithoutEntriesIsListedAlone() throws Exception {
        synchronized (StubServer.data()) {
            // A top-level function row (pid 0) with no entries under it.
            Map<String, String> sales = new java.util.HashMap<>();
            sales.put("table", "function");
            sales.put("id", "15");
            sales.put("zh", "销售");
            sales.put("en", "Sales");
            sales.put("pid", "0");
            sales.put("mid", "0");
            sales.put("sid", "4");
            sales.put("show", "1");
            sales.put("edit_time", Long.toString(System.currentTimeMillis()));
            StubServer.data().records("basic").add(sales);
        }
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        // The batch sync runs again here, and the added row is then found by its id, 15.
        BasicManager.getInstance().getBasicData();
        assertEquals("Sales", FunctionDAO.getInstance().getFunctionsForId("15"));
        main.findViewById(R.id.tv_info_edit).performClick();
        Activity edit = AppStart.follow(main);
        edit.findViewById(R.id.iiv_profession).performClick();
        Activity functions = AppStart.open(started(edit).intent);
        FunctionAdapter list = (FunctionAdapter) ((ListView) functions.findViewById(R.id.listView1)).getAdapter();
        assertEquals(8, list.getCount());   // Technology 2, Education 1, Health care 1, headers 4
        // The entry-less category is listed by itself after the others, in the last place at index
        // 7.
        assertEquals("Sales", list.getItem(7).function_en);
        assertEquals("Clinical", list.getItem(6).function_en);
    }

    @Test
    @Config(qualifiers = "fr")
    public void aDeviceInAnotherLanguageShowsAndEditsTheProfileWithTheEnglishNames() throws Exception {
        // With French as the device language, the lists still give English names, both for marital
        // status and for a picked sex.
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        assertEquals("Single", row(main, R.id.iiv_marry));
        main.findViewById(R.id.tv_info_edit).performClick();
        Activity edit = AppStart.follow(main);
        edit.findViewById(R.id.iiv_sex).performClick();
        pick(R.id.wheel_wv_first, 2, R.id.wheel_btn_confirm);
        assertEquals("Female", row(edit, R.id.iiv_sex));
    }

    // ---- rules the jobs rest on ----

    @Test
    public void aClosedProfileHidesDetailsMenuAndChatFromOthersButNotFromRoleTen() throws Exception {
        // Mei may see Lin, and both profiles are closed.
        synchronized (StubServer.data()) {
            StubServer.data().user(MEI).put("see_user", LIN);
            StubServer.data().user(LIN).put("close_all", "1");
            StubServer.data().user(MEI).put("close_all", "1");
        }
        Activity main = loginSynced("13800000002", "pass0002", MEI);
        Activity profile = profileOf(LIN);
        // Waits until Lin's close_all reaches the local permissions.
        waitUntil(() -> UserDAO.getInstance().getUserPermByUsername(LIN).close_all == 1);
        // Mei is told she may not view Lin's info, and none of his details show.
        assertEquals(profile.getString(R.string.chat_restricted_permissions_view_user_info), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(profile, R.id.tv_intro_content));      // nothing of Lin's details shows
        assertNotEquals("Single", row(profile, R.id.iiv_marry));
        assertNotEquals("175cm", row(profile, R.id.iiv_height));
        actionBarButton(profile, R.id.right_btn1);
        // The story entry is disabled for a closed profile.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.abo_menu_story).isEnabled());
        actionBarButton(profile, R.id.right_btn2);
        // Chat is refused with a toast, and no activity starts.
        assertEquals(profile.getString(R.string.chat_restricted_permissions_or_system_close_speak), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(profile).getNextStartedActivity());

        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_other);
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ll_exit).performClick();           // Mei logs out, Lin (role 10) logs in
        MainScreenTest.confirm(null);
        // Follows the screens that the logout opens.
        AppStart.follow(main);
        loginSynced("13800000001", "pass0001", LIN);
        Activity closed = profileOf(MEI);
        // Lin, with role 10, still sees Mei's intro even though her profile is closed.
        waitUntil(() -> "Likes stories".equals(text(closed, R.id.tv_intro_content)));
    }

    @Test
    public void wheelPlaceholderAndBackButtonChangeNothing() throws Exception {
        Activity main = storyTab(loginSynced("13800000001", "pass0001", LIN));
        main.findViewById(R.id.tv_info_edit).performClick();
        Activity edit = AppStart.follow(main);
        edit.findViewById(R.id.iiv_marital).performClick();
        pick(R.id.wheel_wv_first, 0, R.id.wheel_btn_confirm);              // the "select please" item
        assertEquals(edit.getString(R.string.select_valid_value), ShadowToast.getTextOfLatestToast());
        // The dialog stays open, and the row keeps Single.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Single", row(edit, R.id.iiv_marital));
        pick(R.id.wheel_wv_first, 2, R.id.wheel_btn_confirm);
        // Marital item 2 is Married.
        assertEquals("Married", row(edit, R.id.iiv_marital));

        actionBarButton(edit, R.id.left_btn1);                             // back: nothing saved
        assertTrue(edit.isFinishing());
        // Neither the local record nor the server changed: marital is still 1.
        assertEquals(1, UserDAO.getInstance().getUserByUsername(LIN).marital);
        assertEquals("1", stored(LIN).get("marital"));
    }

    @Test
    public void resyncDropsRowsTheServerRemovedAndTakesRenamedOnes() throws Exception {
        loginSynced("13800000001", "pass0001", LIN);
        // A later edit_time marks the renamed rows as changed since the last sync.
        long later = System.currentTimeMillis();
        synchronized (StubServer.data()) {
            // Iterates over a copy, since rows are removed from the list inside the loop.
            for (Map<String, String> r : new ArrayList<>(StubServer.data().records("basic"))) {
                String key = r.get("table") + r.get("id");
                // pet4 and temper3 are removed on the server.
                if (key.equals("pet4") || key.equals("temper3")) StubServer.data().records("basic").remove(r);
                if (key.equals("pet1") || key.equals("temper1")) {
                    r.put("en", r.get("en") + " (new)");
                    r.put("edit_time", Long.toString(later));
                }
            }
        }
        BasicManager.getInstance().getPetFromWeb();   // per-table BlJSON form
        BasicManager.getInstance().getBasicData();    // batch JSON form
        // The removed rows are gone and the renamed ones carry their new names, while the
        // untouched marital list stays as synced.
        assertEquals(4, PetDAO.getInstance().getDatas().length);
        assertEquals("Dog (new)", PetDAO.getInstance().getDatas()[1]);
        assertEquals(3, TemperDAO.getInstance().getDatas().length);
        assertEquals("Quick-tempered (new)", TemperDAO.getInstance().getDatas()[1]);
        assertEquals("Married", MaritalDAO.getInstance().getMaritalStr(2));   // untouched lists stay
    }
}
