/*
 * Drives the story screens from end to end: writing, editing, inserting, deleting and searching
 * stories, opening photos, permissions on another user's list, and saving after a stopped or
 * refusing server. Before each test the StubServer is reset and the app's local database is
 * deleted. A test then logs in, opens the profile tab, waits until its gallery matches the
 * server's story count for ME, and opens the story list. Helpers act on views as a user would and
 * poll the main looper with until for work finished elsewhere. The list shows a header at position
 * 0, then stories newest first.
 */
package com.elbelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elbelor.helper.DBHelper;
import com.elbelor.story.*;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.BlText;
import com.elbelor.stub.StubServer;
import com.elbelor.user.*;
import com.elbelor.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.shawnlin.numberpicker.NumberPicker;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    /**
     * Usernames as the app stores them: zone digits followed by the number.
     */
    static final String ME = "8613800000001", MEI = "8613800000002", SAM = "15550100";
    /**
     * The three stories the reset server holds for ME, in the order the list shows them at
     * positions 1 to 3.
     */
    static final List<String> SEEDED = List.of("Summer trip to the coast", "First day at the new office", "Winter lanterns by the river");
    static StubServer server;
    /**
     * Set by myStories and read by gallery.
     */
    Activity main;

    @BeforeClass
    public static void startServer() { server = StubServer.start(); }

    @AfterClass
    public static void stopServer() { server.stop(); }

    @Before
    public void freshInstall() {
        server.reset();
        // The database helper is closed before its file is deleted, so the next login builds a
        // fresh database instead of reading an earlier test's stories. The delete is skipped while
        // Utils has no database name.
        DBHelper.getInstance().closeDB();
        if (!Utils.getDbName().isEmpty()) RuntimeEnvironment.getApplication().deleteDatabase(Utils.getDbName());
    }

    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of running the main looper and sleeping 50 ms, so background work gets
        // about five seconds. The final check fails with the given message if the condition still
        // does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
        assertTrue(what, done.getAsBoolean());
    }

    static String text(View v) { return ((TextView) v).getText().toString(); }

    static void write(Activity edit, String s) { ((EditText) edit.findViewById(R.id.etStoryContent)).setText(s); }

    /**
     * Title and right buttons sit in the screen's custom action bar view, not in the content
     * layout.
     */
    static View bar(Activity a, int id) { return ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id); }

    /** From the start: login as Lin, the profile tab (its gallery fetched), then its story list. */
    Activity myStories() throws Exception {
        main = LoginTest.login("+86", "13800000001", "pass0001");
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_story);
        // The profile tab fetches its gallery in the background. Waiting until gallery() equals
        // mine(), for example 3 and 3 on the seeded data, means the fetch is done before the list
        // opens.
        until("gallery fetched", () -> gallery() == mine());
        Activity list = open(main, main.findViewById(R.id.tv_story_list));
        assertEquals(StoryListActivity.class, list.getClass());
        return list;
    }

    static int mine() {
        // The lock on the shared data object is taken wherever the tests read or add story
        // records, since the app's requests may touch them at the same time.
        synchronized (StubServer.data()) { return (int) StubServer.data().records("story").stream().filter(s -> ME.equals(s.get("username"))).count(); }
    }

    int gallery() {
        RecyclerView rv = main.findViewById(R.id.rv_gallery);
        // Returns -1 while the view or its adapter is missing, so a wait for a real count cannot
        // pass too early.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    static RecyclerView rv(Activity list) { return list.findViewById(R.id.rv_story_list); }

    /** The story rows' texts, in list order (row 0 is the user's header); read again if the list changes meanwhile. */
    static List<String> shown(Activity list) {
        ShadowLooper.idleMainLooper();
        List<String> out = new ArrayList<>();
        // Skips the header at 0. If a row cannot be bound or the item count changes during the
        // walk, the read starts over, so a returned list comes from one state of the adapter.
        for (int i = 1, n = rv(list).getAdapter().getItemCount(); i < n; i++) {
            View row = row(list, i);
            if (row == null || n != rv(list).getAdapter().getItemCount()) return shown(list);
            out.add(text(row.findViewById(R.id.nine_grid_content)));
        }
        return out;
    }

    static View row(Activity list, int pos) {
        RecyclerView.ViewHolder h = null;
        // Scrolls to the position and runs the looper, up to 20 times, until a holder is bound
        // there. Returns null if none ever is.
        for (int i = 0; i < 20 && h == null; i++) {
            rv(list).scrollToPosition(pos);
            ShadowLooper.idleMainLooper();
            h = rv(list).findViewHolderForAdapterPosition(pos);
        }
        return h == null ? null : h.itemView;
    }

    static int firstShown(Activity list) {
        ShadowLooper.idleMainLooper();
        return ((LinearLayoutManager) rv(list).getLayoutManager()).findFirstVisibleItemPosition();   // 0 is the header
    }

    static Map<String, String> story(String content) {
        // Matches the content exactly and returns the first record or null; tests use null to
        // check that a story is gone.
        synchronized (StubServer.data()) { return StubServer.data().records("story").stream().filter(s -> content.equals(s.get("content"))).findFirst().orElse(null); }
    }

    /** Sets the pickers of the newest bottom-sheet time picker and presses its OK. */
    static void pickTime(int... values) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute, R.id.second};
        // Only as many pickers are set as values are given, in year, month, day, hour, minute,
        // second order. pickTime(2016, 1, 1) sets only the date.
        for (int i = 0; i < values.length; i++) ((NumberPicker) d.findViewById(ids[i])).setValue(values[i]);
        d.findViewById(R.id.ok).performClick();
    }

    static void pickPhotos(Activity edit, String... names) throws Exception { pickPhotos(edit, false, names); }

    /** Picks photos as PictureSelector hands them back: real small image files, or (compressed) the copies its compress engine makes of large ones. */
    static void pickPhotos(Activity edit, boolean compressed, String... names) throws Exception {
        RecyclerView grid = edit.findViewById(R.id.recycler);
        // PictureSelector ignores an open within 600 ms of its last one: as in a new process, on a clock past boot
        java.lang.reflect.Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true); last.setLong(null, 0);
        // Moves the looper clock one second forward, so the reset last-click time lies more than
        // 600 ms in the past.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The grid's last cell is the add tile, and its click must start PictureSelector's
        // activity.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();   // the add tile
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (String name : names) {
            File f = new File(edit.getCacheDir(), name);
            // Each name gets its own file in the cache, holding the same fixed bytes, so the edit
            // screen has a real file to upload.
            Files.write(f.toPath(), Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
            LocalMedia m = LocalMedia.generateLocalMedia(f.getAbsolutePath(), "image/png");
            m.setRealPath(f.getAbsolutePath()); m.setWidth(1); m.setHeight(1);
            // For compressed picks, the compress path is the cache file and the real path names an
            // original under the device's picture folder, the way PictureSelector reports a
            // compressed copy.
            if (compressed) { m.setCompressed(true); m.setCompressPath(f.getAbsolutePath()); m.setRealPath("/storage/emulated/0/DCIM/" + name); }
            picked.add(m);
        }
        // Delivers the picks through the selector config's result listener, as if the user had
        // confirmed them in PictureSelector.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
        ShadowLooper.idleMainLooper();
    }

    static Activity open(Activity from, View button) throws Exception { button.performClick(); return AppStart.follow(from); }

    /**
     * A finishing edit screen marks a completed save. A refused or failed save keeps the screen
     * open, so the wait fails.
     */
    static void save(Activity edit) throws InterruptedException { bar(edit, R.id.right_btn1).performClick(); until("saved", edit::isFinishing); }

    /** The list's search button, then the nth choice (0 by date, 1 by content). */
    static Dialog search(Activity list, int choice) {
        bar(list, R.id.right_btn2).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, choice, choice);
        ShadowLooper.idleMainLooper();
        // The newest dialog after the choice: the date picker for choice 0, the text prompt for
        // choice 1.
        return ShadowDialog.getLatestDialog();
    }

    static void searchText(Activity list, String text) {
        AlertDialog d = (AlertDialog) search(list, 1);
        // The prompt's field is reached by walking the dialog's view tree rather than by id.
        find(d.getWindow().getDecorView()).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static EditText find(View v) {
        // Depth-first: returns the view itself if it is an EditText, otherwise the first EditText
        // found among its children in order, or null.
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i)) != null) return find(((ViewGroup) v).getChildAt(i));
        return null;
    }

    /** Older stories of Lin's on the stand-in, so that a found story can reach the top of the screen. */
    static void olderStories() {
        synchronized (StubServer.data()) {
            // Adds four stories, for the years 2013 down to 2010, all older than the seeded ones.
            // They therefore take positions 4 to 7, with 2013 at position 4.
            for (int y = 2013; y >= 2010; y--)
                StubServer.data().records("story").add(new HashMap<>(Map.of("id", "" + StubServer.data().nextId("story"), "username", ME,
                        "content", "river walk in " + y, "story_time", y + "0401100000", "photos", "/photo/seed-walk.png", "create_time", "1", "edit_time", "1")));
        }
    }

    /** Lin's profile as another user opens it (the syncs after login and the chat screen fetch both users first). */
    static Activity linsProfile(Activity main, String viewer) throws Exception {
        UserManager.getInstance().getUserFromWeb(viewer, "StoryTest");
        UserManager.getInstance().getUserFromWeb(ME, "StoryTest");
        // Waits until the local tables hold ME's user and a permission row for the viewer before
        // the profile screen opens.
        until("profiles", () -> UserDAO.getInstance().getUserByUsername(ME) != null && UserDAO.getInstance().getUserPermByUsername(viewer).username != null);
        return AppStart.open(new Intent(main, UserInfoActivity.class).putExtra("chatName", ME).putExtra("username", ME));
    }

    /** Picks an entry of a screen's bar menu and follows what it opens. */
    static Activity menu(Activity screen, int item) throws Exception {
        bar(screen, R.id.right_btn1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the item, so the call happens even for an item
        // shown disabled. Any permission check left is then the app's own.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return AppStart.follow(screen);
    }

    // ---- jobs ----

    @Test
    public void storyWithTwoPhotosAndATimeShowsInTheListAndTheGallery() throws Exception {
        Activity list = myStories();
        // On ME's own list the bar's right button adds a story and opens an empty edit screen.
        Activity edit = open(list, bar(list, R.id.right_btn1));
        assertEquals(EditStoryActivity.class, edit.getClass());
        write(edit, "Harbour lights at night");
        edit.findViewById(R.id.tvStoryTime).performClick();
        pickTime(2022, 8, 14, 21, 5, 9);
        // Months count from 1: picker value 8 reads back as 08 in the label.
        assertEquals("2022-08-14 21:05:09", text(edit.findViewById(R.id.tvStoryTime)));
        pickPhotos(edit, "harbour1.png", "harbour2.png");
        save(edit);

        Map<String, String> s = story("Harbour lights at night");
        // The server stores the label's time as bare digits: 2022-08-14 21:05:09 becomes
        // 20220814210509.
        assertEquals(ME + " 20220814210509", s.get("username") + " " + s.get("story_time"));
        // Each picked file comes back as its own /photo/ path, and the two paths are joined by a
        // comma.
        assertTrue(s.get("photos"), s.get("photos").matches("/photo/\\w+\\.png,/photo/\\w+\\.png"));
        // With the newest time, the new story goes on top, above all three seeded ones.
        assertEquals(List.of("Harbour lights at night", SEEDED.get(0), SEEDED.get(1), SEEDED.get(2)), shown(list));
        assertEquals("2022-08-14 21:05:09", text(row(list, 1).findViewById(R.id.nine_grid_time)));
        // The gallery has one item per story, not per photo: a new story with two photos takes the
        // count from three to four.
        assertEquals(4, gallery());
    }

    @Test
    public void editedTextIsSavedAndShown() throws Exception {
        Activity list = myStories();
        // Row 2's edit button opens the second seeded story, with its text and time filled in.
        Activity edit = open(list, row(list, 2).findViewById(R.id.nine_grid_edit));
        EditText text = edit.findViewById(R.id.etStoryContent);
        assertEquals("First day at the new office", text.getText().toString());
        assertEquals("2019-09-02 08:30:00", text(edit.findViewById(R.id.tvStoryTime)));
        text.setText("First week at the new office");
        save(edit);

        Map<String, String> s = story("First week at the new office");
        // The same record is updated: its id, photo and time stay as they were, and only the
        // content changes.
        assertEquals("4 /photo/seed-office.png 20190902083000", s.get("id") + " " + s.get("photos") + " " + s.get("story_time"));
        assertNull(story("First day at the new office"));
        // Its time is unchanged, so the edited story keeps its place at position 2.
        assertEquals(List.of(SEEDED.get(0), "First week at the new office", SEEDED.get(2)), shown(list));
    }

    @Test
    public void storyEditedWithThreeKeptPhotosKeepsAllThree() throws Exception {
        String three = "/photo/seed-coast1.png,/photo/seed-coast2.png,/photo/seed-office.png";
        // Gives the first seeded story three photos in the server data before the list loads, so
        // the edit screen starts with three existing photos and no new ones.
        story(SEEDED.get(0)).put("photos", three);
        Activity list = myStories();
        Activity edit = open(list, row(list, 1).findViewById(R.id.nine_grid_edit));
        write(edit, "Summer trip to the bay");
        save(edit);

        assertEquals(three, story("Summer trip to the bay").get("photos"));
        // The row's photo grid is filled after the list refreshes, so the child count is polled
        // until it reaches three.
        until("shown with three photos", () -> ((ViewGroup) row(list, 1).findViewById(R.id.layout_nine_grid)).getChildCount() == 3);
    }

    @Test
    public void searchByDateAndByContentBringsTheStoryToTheTop() throws Exception {
        olderStories();
        Activity list = myStories();
        search(list, 0);
        pickTime(2016, 1, 1);                              // the newest story on or before that day
        // Position 3 is the third seeded story, the newest one not after the chosen day. The four
        // added stories are all older still.
        assertEquals(3, firstShown(list));
        searchText(list, "First day");
        assertEquals(2, firstShown(list));
    }

    @Test
    public void photoOpensFullScreen() throws Exception {
        Activity list = myStories();
        ViewGroup grid = row(list, 1).findViewById(R.id.layout_nine_grid);
        // The grid gets its children after binding; the wait lets both photos of the first seeded
        // story appear before the second one is clicked.
        until("photos laid out", () -> grid.getChildCount() == 2);
        Activity viewer = open(list, grid.getChildAt(1));
        assertEquals(PhotoViewerActivity.class, viewer.getClass());
        ViewPager pager = viewer.findViewById(R.id.vp_gallerys);
        assertEquals(2, pager.getAdapter().getCount());
        // A click on the second photo opens the pager at index 1.
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper();
        List<String> pages = new ArrayList<>();
        // Only pages the pager has already created are read, so the check looks for the second
        // page among them, by its 2/2 counter and the story text.
        for (int i = 0; i < pager.getChildCount(); i++)
            pages.add(text(pager.getChildAt(i).findViewById(R.id.tv_photo_num)) + " " + text(pager.getChildAt(i).findViewById(R.id.tv_content)));
        assertTrue(pages.toString(), pages.contains("2/2 " + SEEDED.get(0)));
    }

    @Test
    public void deletedStoryLeavesTheListTheGalleryAndTheServer() throws Exception {
        Activity list = myStories();
        row(list, 1).findViewById(R.id.nine_grid_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete finishes in the background, so shown is polled until two stories remain.
        until("deleted", () -> shown(list).size() == 2);
        assertEquals(List.of(SEEDED.get(1), SEEDED.get(2)), shown(list));
        assertNull(story(SEEDED.get(0)));
        // Deleting a story with two photos lowers the gallery by one, from three to two.
        assertEquals(2, gallery());
    }

    @Test
    public void anotherUsersListIsReadOnlyAndItsMenuFollowsPermissions() throws Exception {
        StubServer.data().user(SAM).put("see_user", ME);           // Sam may see Lin ...
        StubServer.data().user(ME).put("close_happy", "1");        // ... but not her happiness
        // SAM logs in with zone +1 and number 5550100, which the app joins into 15550100.
        Activity info = linsProfile(LoginTest.login("+1", "5550100", "pass0100"), SAM);
        Activity list = menu(info, R.id.abo_menu_story);
        assertEquals(StoryListActivity.class, list.getClass());
        // Another user's list is fetched from the server; the wait ends when it shows the three
        // seeded stories in order.
        until("fetched", () -> shown(list).equals(SEEDED));
        // Every row hides its nine_grid_menu view, which leaves the list read-only.
        for (int i = 1; i <= 3; i++) assertEquals(View.GONE, row(list, i).findViewById(R.id.nine_grid_menu).getVisibility());

        assertEquals(list, menu(list, R.id.abo_menu_happy));          // the bar's right button is the menu, not "add"
        assertEquals(list.getString(R.string.chat_restricted_permissions_view_user_happy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storyWithNoTextOrNoPhotoIsRefusedAndNothingIsSent() throws Exception {
        Activity list = myStories();
        Activity edit = open(list, bar(list, R.id.right_btn1));
        bar(edit, R.id.right_btn1).performClick();
        // Empty content is checked first. With text but no photo, the photo check follows, and
        // each press shows only its own toast.
        assertEquals(edit.getString(R.string.story_content_not_empty), ShadowToast.getTextOfLatestToast());
        write(edit, "Only words");
        bar(edit, R.id.right_btn1).performClick();
        assertEquals(edit.getString(R.string.story_photo_not_empty), ShadowToast.getTextOfLatestToast());
        // A pause and a looper run give any background send a chance to reach the server before
        // the counts below are taken.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(edit.isFinishing());
        assertEquals(3, mine());
        assertEquals(SEEDED, shown(list));
    }

    // ---- rules and error paths ----

    @Test
    public void insertedStoryTakesTheSecondBeforeItsNeighbour() throws Exception {
        Activity list = myStories();
        Activity edit = open(list, row(list, 2).findViewById(R.id.nine_grid_insert));
        assertEquals(edit.getString(R.string.story_insert_story), text(bar(edit, R.id.title)));
        // Inserting from row 2 sets the time one second before that story: 08:30:00 becomes
        // 08:29:59.
        assertEquals("2019-09-02 08:29:59", text(edit.findViewById(R.id.tvStoryTime)));
        write(edit, "Coffee before the first day");
        pickPhotos(edit, "coffee.png");
        save(edit);
        assertEquals("20190902082959", story("Coffee before the first day").get("story_time"));
        // With its earlier time, the new story is listed just below its neighbour, at position 3.
        assertEquals(List.of(SEEDED.get(0), SEEDED.get(1), "Coffee before the first day", SEEDED.get(2)), shown(list));
    }

    @Test
    public void dateSearchPastAllGoesToTheTopAndContentSearchPrefersALeadingMatch() throws Exception {
        olderStories();
        Activity list = myStories();
        search(list, 0);
        pickTime(2030, 1, 1);
        // A date past every story matches the newest one, at position 1.
        assertEquals(1, firstShown(list));
        searchText(list, "the river");                     // contained: Winter lanterns by the river
        assertEquals(3, firstShown(list));
        searchText(list, "river");                         // a leading match beats that earlier one
        // Position 4 is the 2013 river walk, chosen over position 3.
        assertEquals(4, firstShown(list));
        searchText(list, "River");                         // case sensitive
        assertEquals(list.getString(R.string.abo_not_found), ShadowToast.getTextOfLatestToast());
        searchText(list, "");
        assertEquals(list.getString(R.string.abo_toast_not_empty), ShadowToast.getTextOfLatestToast());
        // Neither the failed nor the empty search moves the list; it stays where the last found
        // story put it.
        assertEquals(4, firstShown(list));
    }

    @Test
    public void withoutTheRightAnotherUsersStoriesStayClosed() throws Exception {
        // MEI opens ME's profile with no see_user right granted on the reset data, so the story
        // item is disabled.
        Activity info = linsProfile(LoginTest.login("+86", "13800000002", "pass0002"), MEI);
        bar(info, R.id.right_btn1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertFalse(popup.getMenu().findItem(R.id.abo_menu_story).isEnabled());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.abo_menu_story));
        assertEquals(info.getString(R.string.chat_restricted_permissions_view_user_story), ShadowToast.getTextOfLatestToast());
        // The toast is all that happens: follow returns the same profile screen.
        assertEquals(info, AppStart.follow(info));
    }

    @Test
    public void failedUploadKeepsTheStoryOnScreenForAnotherTry() throws Exception {
        Activity list = myStories();
        Activity edit = open(list, bar(list, R.id.right_btn1));
        write(edit, "Lost in the mail");
        pickPhotos(edit, "mail.png");
        // The server is stopped after the photos are picked, so only the save's upload fails.
        server.stop();
        try {
            View save = bar(edit, R.id.right_btn1);
            save.performClick();
            // The save button counts as disabled during the attempt; once it is enabled again, the
            // failed attempt is over.
            until("failed", () -> save.isEnabled());
            assertEquals(edit.getString(R.string.upload_failed_retry), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
            assertEquals(SEEDED, shown(list));
        } finally {
            // Restarted in the finally block, so later steps and tests have a server even if an
            // assertion above fails. The same edit screen then saves on its second try.
            server = StubServer.start();
        }
        save(edit);
        assertNotNull(story("Lost in the mail"));
        // The local table holds four stories for ME: the three seeded ones and this one, stored
        // once.
        assertEquals(4, StoryDAO.getInstance().getAllStory(ME).size());
    }

    @Test
    public void refusedUploadCanBeSentAgain() throws Exception {
        Activity list = myStories();
        Activity edit = open(list, bar(list, R.id.right_btn1));
        write(edit, "Turned away once");
        pickPhotos(edit, "away.png");
        server.stop();
        // Binds a bare HTTP server to the StubServer's address and port, taken from the
        // stub.address property and the plugin URL. It answers every path with a BlText-encoded
        // result of false.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address"), java.net.URI.create(Utils.getServerPluginUrl()).getPort()), 0);
        refusing.createContext("/", x -> { byte[] b = BlText.encode(Map.of("result", "false")).getBytes(); x.sendResponseHeaders(200, b.length); x.getResponseBody().write(b); x.close(); });
        refusing.start();
        try {
            View save = bar(edit, R.id.right_btn1);
            save.performClick();
            until("refused", () -> edit.getString(R.string.upload_failed_retry).equals(ShadowToast.getTextOfLatestToast()));
            // After the refusal the save button is enabled again for another try.
            assertTrue(save.isEnabled());
        } finally {
            refusing.stop(0);
            server = StubServer.start();
        }
        save(edit);
        assertNotNull(story("Turned away once"));
    }

    @Test
    public void pickedPhotosAndTimeOutliveARotation() throws Exception {
        Activity list = myStories();
        bar(list, R.id.right_btn1).performClick();
        // Builds the edit screen through a controller from the intent the list started, so it can
        // be recreated as on a rotation.
        ActivityController<EditStoryActivity> screen = Robolectric.buildActivity(EditStoryActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        write(screen.get(), "Turning the phone");
        screen.get().findViewById(R.id.tvStoryTime).performClick();
        pickTime(2022, 8, 14, 21, 5, 9);
        // The compressed picks put their copies in the cache, and both the recreation and the save
        // are checked against those copies.
        pickPhotos(screen.get(), true, "turn1.png", "turn2.png");
        Activity edit = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.recycler)).getAdapter().getItemCount());   // two photos and the add tile
        // The cached copy outlives the recreation.
        assertTrue(new File(edit.getCacheDir(), "turn1.png").exists());
        save(edit);

        Map<String, String> s = story("Turning the phone");
        // The time picked before the recreation is still the one saved.
        assertEquals("20220814210509", s.get("story_time"));
        assertTrue(s.get("photos"), s.get("photos").matches("/photo/\\w+\\.png,/photo/\\w+\\.png"));
        assertFalse(new File(edit.getCacheDir(), "turn1.png").exists());                                  // the copies go once it is saved
    }
}
