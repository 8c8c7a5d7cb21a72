package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.Const.Const;
import com.elbelor.TeamTodo.TTDteamActivity;
import com.elbelor.abo.AboEditActivity;
import com.elbelor.abo.AboItem;
import com.elbelor.abo.AboListActivity;
import com.elbelor.abo.AboRecyclerAdapter;
import com.elbelor.bljson.BlJSON;
import com.elbelor.happy.HappyActivity;
import com.elbelor.happy.LoopView;
import com.elbelor.happy.ScoreFragment;
import com.elbelor.happy.SixPlateFragment;
import com.elbelor.happy.YYXLFragment;
import com.elbelor.helper.DBHelper;
import com.elbelor.main.MainActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.user.UserHappyActivity;
import com.elbelor.util.Utils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The Robolectric runner supplies the Android framework, so activities, dialogs and loopers run
 * inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AboTest {

    /**
     * Username of the first test account: country code 86 followed by the mobile number used at
     * login; server() filters records by it.
     */
    static final String ME = "8613800000001";
    static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();                                 // before the first test's Application asks for the country
    }

    @AfterClass
    public static void stopServer() {
        // Stops whichever server the last test left in this field.
        server.stop();
    }

    /** A fresh install: the stand-in's starting data, an empty local store, no plate fetched yet. */
    @Before
    public void freshInstall() {
        // Each test starts a server as well as the class-wide one. reset() then returns the
        // records to the starting data, so notes, deletions and scores from one test don't carry
        // into the next.
        server = StubServer.start();
        server.reset();
        newProcessWithEmptyStore();
    }

    /**
     * Makes the next launch behave like a new process on a fresh install. The database helper is
     * closed, the database file is removed, and each plate's synced flag is cleared, so each plate
     * is fetched from the server again instead of being taken as already synced.
     */
    static void newProcessWithEmptyStore() {
        DBHelper.getInstance().closeDB();
        // The file is deleted only when a database name is set.
        if (!Utils.getDbName().isEmpty()) RuntimeEnvironment.getApplication().deleteDatabase(Utils.getDbName());
        // The chained assignment sets four flags to false; the next line clears the other three,
        // seven in all.
        Const.StoryNote_Is_Syned = Const.Goal_Is_Syned = Const.Strategy_Is_Syned = Const.Abo12_Is_Syned = false;
        Const.Results_Is_Syned = Const.Todo_Is_Syned = Const.Wisdom_Is_Syned = false;
    }

    /**
     * Starts the app as the launcher would, then follows the activities it starts to the one left
     * in front.
     */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elbelor");
        return AppStart.follow(AppStart.open(launch));
    }

    static View bar(Activity a, int id) {
        // Bar buttons live in the custom view of the support action bar, not in the activity's
        // layout, so they are looked up there.
        return ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** Presses the bar's menu button, picks an entry and follows the screen it opens. */
    static Activity menu(Activity screen, int item) throws Exception {
        // right_btn1 opens the popup menu of plates and other screens.
        bar(screen, R.id.right_btn1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // A hidden entry fails here instead of being clicked, so a menu() call also checks that
        // the logged-in user may see the entry.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        // Robolectric records the popup instead of drawing it, so the click is delivered by
        // calling its listener directly; follow() then returns the activity that the listener
        // started.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return AppStart.follow(screen);
    }

    /**
     * Polls up to 100 times, 50 ms apart, about five seconds in all. The main looper is idled
     * before each sleep so callbacks posted by background work run, and a failure message names
     * what was awaited.
     */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Returns the adapter's own item list, which holds only the rows loaded so far, not every note
     * of the plate.
     */
    static List<AboItem> rows(Activity list) {
        return ((AboRecyclerAdapter) ((RecyclerView) list.findViewById(R.id.aboRecyclerView)).getAdapter()).getItems();
    }

    static List<String> contents(List<AboItem> items) {
        return items.stream().map(i -> i.content).collect(Collectors.toList());
    }

    /** The stand-in's notes of a plate, as "content" or "content<come". */
    static List<String> server(String plate, String user) {
        // Server threads change the records, so the list is read under the same data lock that
        // every access in these tests takes.
        synchronized (StubServer.data()) {
            // Appending "<come" lets one assertion also check a note's origin; for example, a
            // result moved from Abo12 reads "Run a half marathon<Abo12".
            return StubServer.data().records("abo").stream().filter(a -> plate.equals(a.get("plate")) && user.equals(a.get("username")))
                    .map(a -> a.get("content") + (a.containsKey("come") ? "<" + a.get("come") : "")).collect(Collectors.toList());
        }
    }

    /**
     * Returns the on-screen view of the first row with this content. The looper is idled first so
     * the RecyclerView has laid out the latest adapter changes.
     */
    static View row(Activity list, String content) {
        RecyclerView rv = list.findViewById(R.id.aboRecyclerView);
        ShadowLooper.idleMainLooper();
        int pos = contents(rows(list)).indexOf(content);
        assertTrue(content, pos >= 0);
        // findViewHolderForAdapterPosition finds only rows that are laid out, so the row must be
        // in the visible part of the list.
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Long-presses a row, ticks it and presses an edit-bar button, then OK in its dialog. */
    static void tickAndPress(Activity list, String content, int button) {
        // The long press switches the list into choosing mode, where each row shows a checkbox.
        // The row is looked up again before its checkbox is ticked.
        row(list, content).performLongClick();
        row(list, content).findViewById(R.id.cb_choose).performClick();
        // button is an edit-bar action such as tv_finish or tv_remove, and it opens a confirmation
        // dialog.
        list.findViewById(button).performClick();
        ok(ShadowDialog.getLatestDialog());
    }

    /**
     * Presses the positive button of an AppCompat alert dialog, then runs whatever its handler
     * posted to the main looper.
     */
    static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the edit screen through opener (the bar's add button or an existing row), types the
     * text and saves with the edit bar's right_btn1. It returns the edit activity so callers can
     * check whether it finished or stayed open.
     */
    static Activity write(Activity list, View opener, String text) throws Exception {
        opener.performClick();
        Activity edit = AppStart.follow(list);
        assertEquals(AboEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.content_et)).setText(text);
        bar(edit, R.id.right_btn1).performClick();
        ShadowLooper.idleMainLooper();
        return edit;
    }

    /** Types into the search dialog of a list and presses its search button. */
    static void search(Activity list, String text) {
        bar(list, R.id.right_btn3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's customPanel holds the custom view as its first child, and the text field is
        // that view's first child.
        ViewGroup custom = (ViewGroup) ((ViewGroup) d.findViewById(R.id.customPanel)).getChildAt(0);
        ((EditText) custom.getChildAt(0)).setText(text);
        ok(d);
    }

    /**
     * Returns the root view of the first attached fragment of the given class; a missing fragment
     * fails with the class name.
     */
    static View part(Activity happy, Class<? extends Fragment> c) {
        for (Fragment f : ((FragmentActivity) happy).getSupportFragmentManager().getFragments())
            if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c.getSimpleName());
    }

    // ---- jobs ----

    @Test
    public void aboTabShowsTheDashboardAndItsTeamButtonOpensTeams() throws Exception {
        // Login lands on the main screen with the Abo tab shown.
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        assertEquals("AboFragment", MainScreenTest.shownTab(main).getClass().getSimpleName());
        // With no happy-value record yet, the person share shows blanks before its percent sign.
        assertEquals("  %", ((TextView) main.findViewById(R.id.hb_person_tv)).getText().toString());
        View team = bar(main, R.id.left_btn1);
        assertEquals(View.VISIBLE, team.getVisibility());            // role 10 may add a team
        team.performClick();
        // The click starts TTDteamActivity, and getNextStartedActivity returns that intent.
        assertEquals(TTDteamActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoGoalsAreCreatedAndOneEditedOnTheServer() throws Exception {
        // The goal plate starts empty for this user, so the list holds only the notes this test
        // writes.
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_goal);
        assertEquals(AboListActivity.class, list.getClass());
        write(list, bar(list, R.id.right_btn2), "Write a book");
        write(list, bar(list, R.id.right_btn2), "Learn to swim");
        // A note is shown before its upload. State 0 together with an item_id above 0 marks the
        // note as uploaded.
        until("both uploaded", () -> rows(list).size() == 2 && rows(list).stream().allMatch(i -> i.state == 0 && i.item_id > 0));
        // The second note written heads the list.
        assertEquals(List.of("Learn to swim", "Write a book"), contents(rows(list)));

        // Tapping a row opens that note in the edit screen, and saving writes the new content over
        // it.
        Activity edit = write(list, row(list, "Learn to swim"), "Learn to swim in the sea");
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing());
        until("edit uploaded", () -> server(Const.ABO_PLATE_GOAL, ME).contains("Learn to swim in the sea"));
        // The server's record list keeps insertion order, so the edited goal stays second there.
        assertEquals(List.of("Write a book", "Learn to swim in the sea"), server(Const.ABO_PLATE_GOAL, ME));
        // The app's list shows the new text in place of the old.
        until("list refreshed", () -> contents(rows(list)).equals(List.of("Learn to swim in the sea", "Write a book")));
        // The left bar text shows the plate's note count in brackets.
        assertEquals("[ 2 ]", ((TextView) bar(list, R.id.left_tv)).getText().toString());
    }

    @Test
    public void completedAbo12NoteMovesIntoResults() throws Exception {
        // The starting data holds two Abo12 notes for this user.
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_abo);
        until("seeded notes", () -> rows(list).size() == 2);
        // Finishing a note removes it from the Abo12 list at once, before the server answers.
        tickAndPress(list, "Run a half marathon", R.id.tv_finish);
        assertEquals(List.of("Learn to cook three dishes"), contents(rows(list)));
        until("moved on the server", () -> server(Const.ABO_PLATE_RESULTS, ME).equals(List.of("Run a half marathon<Abo12")));
        until("removed on the server", () -> server(Const.ABO_PLATE_ABO12, ME).equals(List.of("Learn to cook three dishes")));

        Activity results = menu(list, R.id.abo_menu_result);
        until("results list", () -> contents(rows(results)).equals(List.of("Run a half marathon")));
        // The results row keeps its origin plate in come, and the iv_from icon is shown for it.
        assertEquals(Const.ABO_PLATE_ABO12, rows(results).get(0).come);
        assertEquals(View.VISIBLE, row(results, "Run a half marathon").findViewById(R.id.iv_from).getVisibility());
    }

    @Test
    public void abo12NoteFinishedBeforeItIsUploadedMovesIntoResults() throws Exception {
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_abo);
        until("seeded notes", () -> rows(list).size() == 2);
        // With the server down the new note can't be uploaded, so it is finished while it exists
        // only locally.
        server.stop();
        try {
            write(list, bar(list, R.id.right_btn2), "Learn to juggle");
            until("kept locally, not sent", () -> contents(rows(list)).contains("Learn to juggle"));
            tickAndPress(list, "Learn to juggle", R.id.tv_finish);
            // The two seeded notes remain, and the local-only note has left Abo12.
            assertEquals(List.of("Learn to cook three dishes", "Run a half marathon"), contents(rows(list)));
            Activity results = menu(list, R.id.abo_menu_result);
            // The finished note appears in results even though it never reached the server.
            until("results list", () -> contents(rows(results)).equals(List.of("Learn to juggle")));
        } finally {
            // The server is restarted even when an assertion fails, so the rest of the class has
            // one; the new instance is stored for @AfterClass.
            server = StubServer.start();
        }
    }

    @Test
    public void deletedTodoStaysDeletedAfterARestartAndTheListComesFromTheServer() throws Exception {
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_todo);
        until("seeded notes", () -> rows(list).size() == 2);
        // Removing asks for confirmation, then drops the row from the list at once.
        tickAndPress(list, "Buy a new lamp", R.id.tv_remove);
        assertEquals(List.of("Call the plumber"), contents(rows(list)));
        until("deleted on the server", () -> server(Const.ABO_PLATE_TODO, ME).equals(List.of("Call the plumber")));

        newProcessWithEmptyStore();
        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        Activity again = menu(main, R.id.abo_menu_todo);
        until("list from the server", () -> contents(rows(again)).equals(List.of("Call the plumber")));
    }

    /** n notes of a plate on the stand-in: "<plate> note 01" (oldest) to n. */
    static void seed(String plate, int n) {
        // Appends n notes for the first test user with create_time 1700000000000 + i, so note 01
        // is the oldest; for example, n = 24 on Strategy gives "Strategy note 01" to "Strategy
        // note 24". edit_time equals create_time, and each id comes from the server's own counter,
        // so ids the server assigns later don't collide with these.
        synchronized (StubServer.data()) {
            for (int i = 1; i <= n; i++) {
                // Map.of gives an immutable map, so it is copied into a LinkedHashMap that can
                // take the extra fields.
                Map<String, String> a = new java.util.LinkedHashMap<>(Map.of("plate", plate, "username", ME,
                        "content", String.format("%s note %02d", plate, i), "token", "t" + i, "create_time", "" + (1700000000000L + i)));
                a.put("edit_time", a.get("create_time"));
                a.put("id", "" + StubServer.data().nextId("abo"));
                StubServer.data().records("abo").add(a);
            }
        }
    }

    @Test
    public void noteAddedToAFullPlateLeavesEveryRowReachable() throws Exception {
        // 24 notes fill the first page of 20, with four left over.
        seed(Const.ABO_PLATE_STRATEGY, 24);
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_strategy);
        until("first page", () -> rows(list).size() == 20);
        write(list, bar(list, R.id.right_btn2), "A new strategy");
        // After the upload the list reloads: the count reads 25, the first page again holds 20
        // rows, and the first row carries a server id.
        until("uploaded and reloaded", () -> "[ 25 ]".equals(((TextView) bar(list, R.id.left_tv)).getText().toString())
                && rows(list).size() == 20 && rows(list).get(0).item_id > 0);
        ((RecyclerView) list.findViewById(R.id.aboRecyclerView)).scrollBy(0, 5000);
        // Scrolling past the end loads the rest, 25 − 20 = 5 rows.
        until("the other five", () -> rows(list).size() == 25);
    }

    @Test
    public void rowsBelowADeletedRowStillArriveWhenScrollingOn() throws Exception {
        seed(Const.ABO_PLATE_STRATEGY, 24);
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_strategy);
        until("first page", () -> "[ 24 ]".equals(((TextView) bar(list, R.id.left_tv)).getText().toString()) && rows(list).size() == 20);
        // Note 01 is on the first page, which this plate lists oldest first.
        tickAndPress(list, "Strategy note 01", R.id.tv_remove);
        until("deleted on the server", () -> server(Const.ABO_PLATE_STRATEGY, ME).size() == 23);
        ((RecyclerView) list.findViewById(R.id.aboRecyclerView)).scrollBy(0, 5000);
        // 23 rows: the 19 left on the first page plus the four below them.
        until("the other four", () -> rows(list).size() == 23);
        // With note 01 gone, notes 02 to 20 fill indices 0 to 18, so index 19 must be note 21. A
        // next page that began 20 notes into the server's 23 would start at note 22 and skip note
        // 21.
        assertEquals("Strategy note 21", rows(list).get(19).content);
    }

    @Test
    public void longPlateArrivesInPagesScrollsInPagesAndSearchFindsARow() throws Exception {
        // 55 notes are listed 20 at a time: 20, then 40, then 55 rows.
        seed("Wisdom", 55);
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_wisdom);
        // The count reaches 55 only once the app holds every note from the server.
        until("both server pages", () -> "[ 55 ]".equals(((TextView) bar(list, R.id.left_tv)).getText().toString()));
        until("first page", () -> rows(list).size() == 20);
        RecyclerView rv = list.findViewById(R.id.aboRecyclerView);
        rv.scrollBy(0, 5000);
        until("second page", () -> rows(list).size() == 40);

        // A text that matches nothing shows the not-found toast and loads no rows.
        search(list, "nothing like this");
        assertEquals(list.getString(R.string.abo_not_found), ShadowToast.getTextOfLatestToast());
        search(list, "Wisdom note 50");
        // Note 50 is at index 49, beyond the 40 rows loaded, so the search loads up to the end (55
        // rows) and scrolls down to it.
        until("rows up to the match", () -> rows(list).size() == 55);
        until("scrolled to it", () -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() > 40);
        assertNotNull(rv.findViewHolderForAdapterPosition(49));
        assertEquals("Wisdom note 50", rows(list).get(49).content);
    }

    @Test
    public void happyWizardRefusesWrongTotalsSavesAndTheDashboardShowsIt() throws Exception {
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        Activity happy = menu(main, R.id.abo_menu_happy);
        assertEquals(HappyActivity.class, happy.getClass());
        // The first step sets the two bars that the server stores as meaning (70) and efficiency
        // (60).
        View yyxl = part(happy, YYXLFragment.class);
        ((SeekBar) yyxl.findViewById(R.id.seekBar1)).setProgress(70);
        ((SeekBar) yyxl.findViewById(R.id.seekBar2)).setProgress(60);
        yyxl.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();

        View six = part(happy, SixPlateFragment.class);
        assertTrue(six.isShown());
        int[] ids = {R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5, R.id.score6};
        String[] weights = {"30", "20", "20", "10", "10", "5"};  // person family friend money help hobby: 95
        for (int i = 0; i < 6; i++) ((EditText) six.findViewById(ids[i])).setText(weights[i]);
        // The total field shows the sum of the six typed shares.
        assertEquals("95%", ((TextView) six.findViewById(R.id.total)).getText().toString());
        six.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        // A total of 95% is refused with a toast and the step stays shown; raising hobby from 5 to
        // 10 makes the total 100%.
        assertEquals(happy.getString(R.string.happy_toast_plate_total), ShadowToast.getTextOfLatestToast());
        assertTrue(six.isShown());
        ((EditText) six.findViewById(R.id.score6)).setText("10");
        six.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();

        View score = part(happy, ScoreFragment.class);
        assertTrue(score.isShown());
        int[] bars = {R.id.sb_person, R.id.sb_family, R.id.sb_friend, R.id.sb_money, R.id.sb_help, R.id.sb_hobby};
        // Hobby left at 0 counts as not scored.
        int[] scores = {80, 60, 70, 50, 90, 0};
        for (int i = 0; i < 6; i++) ((SeekBar) score.findViewById(bars[i])).setProgress(scores[i]);
        score.findViewById(R.id.count_btn).performClick();          // hobby not scored: refused
        assertEquals(happy.getString(R.string.happy_toast_hobby_value), ShadowToast.getTextOfLatestToast());
        ((SeekBar) score.findViewById(R.id.sb_hobby)).setProgress(40);
        score.findViewById(R.id.count_btn).performClick();
        // (30*80 + 20*60 + 20*70 + 10*50 + 10*90 + 10*40) / 100 = 68
        until("saved", () -> "68".equals(((TextView) score.findViewById(R.id.total_tv)).getText().toString()));
        // The newest happy_value record is the last one in the list.
        synchronized (StubServer.data()) {
            Map<String, String> rec = StubServer.data().records("happy_value").get(StubServer.data().records("happy_value").size() - 1);
            assertEquals(ME + " 68 70 60", rec.get("username") + " " + rec.get("value") + " " + rec.get("meaning") + " " + rec.get("efficiency"));
        }

        bar(happy, R.id.right_btn1).performClick();                 // close
        ShadowLooper.idleMainLooper();
        // Closing the wizard refreshes the main dashboard: happy 68, meaning 70, person share 30%,
        // and one point on the value curve.
        assertEquals(68.0, ((LoopView) main.findViewById(R.id.happy_loopview)).getCount(), 0);
        assertEquals(70.0, ((LoopView) main.findViewById(R.id.meaning_loopview)).getCount(), 0);
        assertEquals("30%", ((TextView) main.findViewById(R.id.hb_person_tv)).getText().toString());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.value_curve_layout)).getChildCount());

        newProcessWithEmptyStore();                                  // the tab fetches it back from the stand-in
        Activity again = launch();
        // The restarted tab has no local record, so the 68 must come from the server.
        until("fetched after a restart", () -> ((LoopView) again.findViewById(R.id.happy_loopview)).getCount() == 68);
        assertEquals("30%", ((TextView) again.findViewById(R.id.hb_person_tv)).getText().toString());
    }

    @Test
    public void anotherUsersHappyDashboardShowsTheirLatestRecord() throws Exception {
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        // as the friend's profile (UserInfoActivity) opens it
        Intent intent = new Intent(main, UserHappyActivity.class).putExtra("username", "8613800000002").putExtra("chatName", "8613800000002");
        // Opened directly, with username and chatName both naming the viewed user.
        Activity mei = AppStart.open(intent);
        // These values come from the second user's seeded record on the server: score 68, hobby
        // 90, family share 25%.
        until("fetched", () -> ((LoopView) mei.findViewById(R.id.happy_loopview)).getCount() == 68);
        assertEquals(90.0, ((LoopView) mei.findViewById(R.id.hobby_loopview)).getCount(), 0);
        assertEquals("25%", ((TextView) mei.findViewById(R.id.hb_family_tv)).getText().toString());
        assertEquals(View.VISIBLE, bar(mei, R.id.left_btn).getVisibility());   // the other user's avatar
    }

    @Test
    public void aScoringDeletedOnTheServerLeavesTheDashboardWhenNothingElseChanged() throws Exception {
        // The second test user has happy records in the starting data, and the newest shows 68.
        Activity main = LoginTest.login("+86", "13800000002", "pass0002");
        until("fetched", () -> ((LoopView) main.findViewById(R.id.happy_loopview)).getCount() == 68);
        synchronized (StubServer.data()) {
            // The record with id 2 is removed on the server only, and the local copy stays until
            // the next start.
            StubServer.data().records("happy_value").removeIf(r -> "2".equals(r.get("id")));
        }
        Activity again = launch();
        // At the next start the dashboard drops the removed record and shows 58 from the records
        // that remain.
        until("removed at the next start", () -> ((LoopView) again.findViewById(R.id.happy_loopview)).getCount() == 58);
    }

    @Test
    public void noteEditedByAnotherUserReachesTheOwnersList() throws Exception {
        // ChatTest's XMPP service carries the server's change notice to the app; it is destroyed
        // in finally so later tests start without it.
        org.robolectric.android.controller.ServiceController<?> service = ChatTest.xmppService();
        try {
            Activity list = menu(LoginTest.login("+86", "13800000002", "pass0002"), R.id.abo_menu_goal);
            until("Mei's goal", () -> contents(rows(list)).equals(List.of("Open a small bakery")));
            // Brings the app's chat connection online so that notices can arrive.
            ChatTest.appOnline();
            // Lin (role 10) changes it from his app
            String edit = "{plate§:Goal§§action§:Edit§§item_id§:5§§username§:8613800000002§§content§:Open a big bakery§§OtherChange§:true§§edit_user§:" + ME + "}";
            // Sends the save to the server's plugin URL with the text URL-encoded, as another
            // client would; opening and closing the stream makes the request.
            new java.net.URL(Utils.getServerPluginUrl() + "abo?type=save&jsonStr=" + java.net.URLEncoder.encode(edit, "UTF-8")).openStream().close();
            // The list refreshes without any action in the app.
            until("in Mei's list", () -> contents(rows(list)).equals(List.of("Open a big bakery")));
        } finally {
            // Logging out of XMPP before the service is destroyed leaves no open connection for
            // the next test.
            com.elbelor.xmpp.XmppConnection.getInstance().logoutXmpp();
            service.destroy();
        }
    }

    // ---- rules and error paths ----

    @Test
    public void blJsonTextReadsBackWholeAndAStoredNullNumberIsZero() {
        BlJSON sent = new BlJSON();                                  // as AboManager posts a finished save
        sent.addAttrib("plate", Const.ABO_PLATE_GOAL);
        sent.addAttrib("item_id", 12);
        sent.addAttrib("token", "1700000000000");
        sent.addAttrib("edit_time", (String) null);
        // Serializing the object and parsing the text back checks that each type survives the
        // round trip.
        BlJSON read = new BlJSON(sent.toString());
        assertEquals(Const.ABO_PLATE_GOAL, read.getStr("plate"));
        assertEquals(12, read.getInt("item_id"));
        assertEquals(1700000000000L, read.getLong("token"));
        // The null edit_time reads back as 0 from getLong instead of failing.
        assertEquals(0, read.getLong("edit_time"));
        assertEquals("1", new BlJSON("{a§:1}\n").getStr("a"));    // a server reply ends with a newline
    }

    @Test
    public void teamButtonIsHiddenWithoutTheTeamRightOrATeam() throws Exception {
        // This account has neither the team right nor a team.
        Activity main = LoginTest.login("+1", "5550100", "pass0100");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(View.GONE, bar(main, R.id.left_btn1).getVisibility());
    }

    @Test
    public void emptyNoteIsRefusedAndNothingIsSent() throws Exception {
        Activity list = menu(LoginTest.login("+86", "13800000001", "pass0001"), R.id.abo_menu_goal);
        // Saving an empty note is refused with a toast, and the edit screen stays open.
        Activity edit = write(list, bar(list, R.id.right_btn2), "");
        assertEquals(list.getString(R.string.abo_toast_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        // Leaves 300 ms for any upload to arrive, so the empty checks below show that nothing was
        // sent.
        Thread.sleep(300);
        assertEquals(List.of(), server(Const.ABO_PLATE_GOAL, ME));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void noteSavedWhileTheServerIsDownIsUploadedAtTheNextStart() throws Exception {
        Activity main = LoginTest.login("+86", "13800000001", "pass0001");
        Robolectric.buildService(CalawaService.class).create();      // started by the Application, as on a device
        // The server is stopped after login, so the note can only be saved locally.
        server.stop();
        Activity list;
        try {
            list = menu(main, R.id.abo_menu_goal);
            write(list, bar(list, R.id.right_btn2), "Plant a tree");
            until("kept locally, not sent", () -> rows(list).size() == 1);
            // Lets the failed upload attempt finish while the server is still down.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        } finally {
            // Restarted in finally, so later tests have a server even if this test fails.
            server = StubServer.start();
        }
        assertEquals(1, rows(list).get(0).state);                    // still waiting for the server

        // launch() starts the app again with the server back up, and the pending note is uploaded
        // during that start.
        assertEquals(MainActivity.class, launch().getClass());
        until("uploaded after the start", () -> server(Const.ABO_PLATE_GOAL, ME).equals(List.of("Plant a tree")));
    }
}
