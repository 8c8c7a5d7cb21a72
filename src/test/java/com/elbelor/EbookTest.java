/*
 * Robolectric tests that drive the ebook screens (book list, reader, management, search and the
 * main menu), each started by an intent through AppStart, against a StubServer whose records the
 * tests also read directly. The static server is started once per class, started again and reset
 * before every test, and the Room chapter cache is emptied off the main thread so no test sees
 * pages cached by another. Tests wait for asynchronous loads with await, which idles the main
 * looper in short steps, and read what a screen shows through rows, texts and pages, which walk
 * the children its RecyclerView has laid out. Tests that stop the server start it again in a
 * finally block so later tests and stopServer find one running.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.ebook.BookListActivity;
import com.elbelor.ebook.BookManagementActivity;
import com.elbelor.ebook.ChapterCacheDatabase;
import com.elbelor.ebook.EBookMainActivity;
import com.elbelor.ebook.ReaderActivity;
import com.elbelor.ebook.SearchBookActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The ebook screens, started by intent, against the ebook servlet's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EbookTest {
    /**
     * Shared by every test and reassigned whenever a test starts the server again, so stopServer
     * stops the most recent instance.
     */
    static StubServer server;
    /**
     * Titles as the list shows them after a reset; tests compare whole lists with equals, so the
     * order matters as well as the content.
     */
    static final List<String> SEEDED = Arrays.asList("The Lighthouse Keeper's Cat", "A Small Book of Winter Gardens", "山间小记");

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() throws Exception {
        // Started again before reset so each test talks to a running server, whatever the previous
        // test did; reset then restores the seeded records.
        server = StubServer.start();
        server.reset();
        // Room refuses queries on the main thread, so clearAll runs through offMain; without it
        // the reader could show chunks cached by an earlier test instead of fetching them.
        offMain(() -> {
            ChapterCacheDatabase.getDatabase(RuntimeEnvironment.getApplication()).chapterCacheDao().clearAll();
            return null;
        });
    }

    @Test
    public void listShowsTheStandInsBooks() throws Exception {
        Activity list = open(BookListActivity.class);
        // The list loads asynchronously, so the titles are polled; once they match, the authors
        // sit in the same laid-out rows and are read without waiting.
        assertTrue(await(() -> texts(list, R.id.book_title).equals(SEEDED)));
        assertEquals(Arrays.asList("Mara Holt", "Tobias Wren", "林青"), texts(list, R.id.book_author));
    }

    @Test
    public void bookOpensInReaderAndItsNextChunkLoads() throws Exception {
        Activity list = open(BookListActivity.class);
        // All three rows must exist before the click so that row 0 is the first seeded book.
        assertTrue(await(() -> rows(list).size() == 3));
        rows(list).get(0).performClick();
        // The click only starts an intent; AppStart.follow creates the activity it started.
        Activity reader = AppStart.follow(list);
        assertEquals(ReaderActivity.class, reader.getClass());
        assertTrue(await(() -> pages(reader).size() >= 2));
        assertTrue(pages(reader).get(0).contains("On the last rock of the northern coast"));
        // the whole text, chunk after chunk, each paragraph once and in order (21 paragraphs)
        assertTrue(await(() -> String.join("", pages(reader)).contains("id=\"p20\"")));
        // paragraphIds scans all pages joined, so exactly 21 ids in the order p0 to p20 shows that
        // no paragraph was repeated or dropped where one chunk ends and the next begins; a
        // repeated boundary paragraph would give 22 ids.
        assertEquals(21, paragraphIds(pages(reader)).size());
        for (int i = 0; i < 21; i++) {
            assertEquals("p" + i, paragraphIds(pages(reader)).get(i));
        }
    }

    @Test
    public void chunksComeFromTheCacheWithTheStandInStopped() throws Exception {
        Activity first = reader(2);
        assertTrue(await(() -> String.join("", pages(first)).contains("When spring comes")));
        List<String> read = pages(first);
        assertTrue(read.size() >= 2);
        // The cache must hold one chapter row per page shown before the server stops; the count is
        // polled through offMain because the inserts happen in the background and Room rejects the
        // main thread.
        assertTrue(await(() -> offMain(() -> ChapterCacheDatabase.getDatabase(first)
                .chapterCacheDao().getAllChaptersByBookId(2).size()) == read.size()));
        // Finishing the first reader makes the second one a new instance that has to load its
        // pages again.
        first.finish();

        // With the server stopped, any request the second reader sends fails, so matching pages
        // can only come from the chapter cache.
        server.stop();
        try {
            // Clears earlier toasts so the assertNull below sees only toasts raised by the second
            // reader.
            ShadowToast.reset();
            Activity second = reader(2);
            assertTrue(await(() -> pages(second).size() == read.size()));
            // An extra 500 ms of looper time gives a late request failure the chance to post its
            // toast before the check.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(read, pages(second));
            assertNull(ShadowToast.getTextOfLatestToast()); // no failed request, not even past the end
        } finally {
            // Runs even when an assertion fails, so later tests still have a server.
            server = StubServer.start();
        }
    }

    @Test
    public void readerMenuSetsFontSizeNightModeAndBookmarks() throws Exception {
        Activity reader = reader(2);
        assertTrue(await(() -> pages(reader).size() >= 2));
        // The test builds its own MenuBuilder, lets the reader inflate into it, then drives the
        // items by id through onOptionsItemSelected, as a tap on each item would.
        Menu menu = new MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        // Pages start at 16px; one increase gives 18px, so the step is 2px.
        assertTrue(pages(reader).get(0).contains("font-size: 16px"));

        reader.onOptionsItemSelected(menu.findItem(R.id.action_font_increase));
        assertTrue(await(() -> pages(reader).get(0).contains("font-size: 18px")));
        // Night mode toggles: the first selection adds the dark background and the second removes
        // it again.
        reader.onOptionsItemSelected(menu.findItem(R.id.action_night_mode));
        assertTrue(await(() -> pages(reader).get(0).contains("background-color: #2c2c2c")));
        reader.onOptionsItemSelected(menu.findItem(R.id.action_night_mode));
        assertTrue(await(() -> !pages(reader).get(0).contains("#2c2c2c")));

        // Add bookmark toggles on the current page: the first selection adds one, the second
        // (below) removes the same one.
        reader.onOptionsItemSelected(menu.findItem(R.id.action_add_bookmark));
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
        reader.onOptionsItemSelected(menu.findItem(R.id.action_show_bookmarks));
        AlertDialog marks = (AlertDialog) ShadowDialog.getLatestDialog();
        // The bookmarks dialog lists one label per marked page; the reader is still on its first
        // page.
        assertEquals("第 1 页", marks.getListView().getAdapter().getItem(0));
        marks.dismiss();
        reader.onOptionsItemSelected(menu.findItem(R.id.action_add_bookmark));
        assertEquals("已移除书签", ShadowToast.getTextOfLatestToast());
        reader.onOptionsItemSelected(menu.findItem(R.id.action_show_bookmarks));
        // With no bookmarks left, a toast is shown instead of the list dialog.
        assertEquals("暂无书签", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row of a list on screen
    public void addedBookIsListedAndFoundThenEditedAndDeleted() throws Exception {
        Activity main = open(EBookMainActivity.class);
        // press clicks the main screen's button and returns the screen that the click opened.
        Activity manage = press(main, R.id.btnManageBooks);
        assertEquals(BookManagementActivity.class, manage.getClass());
        assertTrue(await(() -> rows(manage).size() == 3));

        // All four fields are filled; the dialog stays open until the positive button is pressed.
        AlertDialog add = addDialog(manage, "The Tide Clock", "June Farrow", "lighthouse-cat.txt", "Poetry");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> texts(manage, R.id.book_title).contains("The Tide Clock")));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // stored reads the server's records, so this checks that the add reached the server, not
        // only the list on screen.
        assertNotNull(stored("The Tide Clock"));

        // A new list screen opened from main loads after the add, so it must include the new book.
        Activity list = press(main, R.id.btnBrowseBooks);
        assertTrue(await(() -> texts(list, R.id.book_title).contains("The Tide Clock")));
        Activity search = press(main, R.id.btnSearchBooks);
        // All four books show before any filter is typed.
        assertTrue(await(() -> rows(search).size() == 4));
        ((EditText) search.findViewById(R.id.etSearch)).setText("tide");
        // The lowercase query matches the title, so matching ignores case.
        assertTrue(await(() -> texts(search, R.id.book_title).equals(Arrays.asList("The Tide Clock"))));

        chooseOption(manage, "The Tide Clock", 1); // edit
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The edit dialog opens prefilled with the book's current values.
        assertEquals("June Farrow", ((EditText) edit.findViewById(R.id.etAuthor)).getText().toString());
        ((EditText) edit.findViewById(R.id.etTitle)).setText("The Tide Clock, Revised");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> texts(manage, R.id.book_title).contains("The Tide Clock, Revised")));
        // Only the title was changed, so the stored record, found by its new title, keeps the old
        // author.
        assertEquals("June Farrow", stored("The Tide Clock, Revised").get("author"));

        chooseOption(manage, "The Tide Clock, Revised", 2); // delete, then confirm
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete the list is back to exactly the three seeded titles in their order.
        assertTrue(await(() -> texts(manage, R.id.book_title).equals(SEEDED)));
        assertNull(stored("The Tide Clock, Revised"));
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row of a list on screen
    public void bookWithoutTitleAuthorOrFileIsRefusedInTheApp() throws Exception {
        Activity manage = open(BookManagementActivity.class);
        assertTrue(await(() -> rows(manage).size() == 3));
        // Each case is title, author, file name and the expected toast; the author of a single
        // space shows that whitespace alone counts as empty.
        String[][] cases = {{"", "June Farrow", "a.txt", "请输入书名"}, {"Tide", " ", "a.txt", "请输入作者"},
                {"Tide", "June Farrow", "", "请输入文件名"}};
        for (String[] c : cases) {
            addDialog(manage, c[0], c[1], c[2], "").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the validation toast post before it is read.
            ShadowLooper.idleMainLooper();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // 500 ms of looper time so a request that had slipped through would have landed before the
        // record count is read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(3, StubServer.data().records("ebook").size());
        assertEquals(3, rows(manage).size());
    }

    @Test
    @Config(qualifiers = "h1000dp") // every row of a list on screen
    public void searchMatchesAuthorAndCategoryIgnoringCase() throws Exception {
        Activity search = open(SearchBookActivity.class);
        assertTrue(await(() -> rows(search).size() == 3));
        EditText box = search.findViewById(R.id.etSearch);
        // Each case is a query and the one title it must leave: an uppercase author name, a
        // lowercase category and a category written in Chinese.
        String[][] cases = {{"TOBIAS", "A Small Book of Winter Gardens"}, {"fiction", "The Lighthouse Keeper's Cat"},
                {"散文", "山间小记"}};
        for (String[] c : cases) {
            box.setText(c[0]);
            // The query is the assertion message, so a failure names the case.
            assertTrue(c[0], await(() -> texts(search, R.id.book_title).equals(Arrays.asList(c[1]))));
        }
        box.setText("no such words");
        assertTrue(await(() -> rows(search).isEmpty()));
        // A blank query counts as no filter: all three rows return.
        box.setText("  ");
        assertTrue(await(() -> rows(search).size() == 3));
    }

    @Test
    public void readerAndListReportWhatFails() throws Exception {
        // Without a book_id extra the reader finishes at once and shows a toast.
        Activity noBook = AppStart.open(new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class));
        assertTrue(noBook.isFinishing());
        assertEquals("无效书籍", ShadowToast.getTextOfLatestToast());

        // No book with id 99 is seeded; the server's 404 shows in a toast and no page is loaded.
        Activity unknown = reader(99);
        assertTrue(await(() -> "服务器错误: 404".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(pages(unknown).isEmpty());

        server.stop();
        try {
            Activity list = open(BookListActivity.class);
            // String.valueOf turns a missing toast into "null" so startsWith fails the check
            // instead of throwing.
            assertTrue(await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败")));
            assertTrue(rows(list).isEmpty());
        } finally {
            server = StubServer.start();
        }
    }

    // ---- helpers ----

    static Activity open(Class<? extends Activity> c) throws Exception {
        // Builds an explicit intent on the application context; AppStart.open creates and starts
        // the activity.
        return AppStart.open(new Intent(RuntimeEnvironment.getApplication(), c));
    }

    static Activity reader(int bookId) throws Exception {
        // book_id is passed as an int extra.
        return AppStart.open(new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("book_id", bookId));
    }

    /** Presses a button of a screen and returns the screen it opens. */
    static Activity press(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        return AppStart.follow(screen);
    }

    /**
     * Opens the add dialog and fills it but does not submit it, so callers decide when and whether
     * to press its buttons.
     */
    static AlertDialog addDialog(Activity manage, String title, String author, String file, String category) {
        manage.findViewById(R.id.btnAddBook).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etTitle)).setText(title);
        ((EditText) d.findViewById(R.id.etAuthor)).setText(author);
        ((EditText) d.findViewById(R.id.etFileName)).setText(file);
        ((EditText) d.findViewById(R.id.etCategory)).setText(category);
        return d;
    }

    /** Taps a book's row in the management list and picks an entry of its options dialog. */
    static void chooseOption(Activity manage, String title, int which) {
        // Only rows laid out on screen are searched, hence the tall h1000dp screen on the tests
        // that use this; if no row matches, nothing is clicked and the latest dialog is an older
        // one.
        for (View row : rows(manage)) {
            // contentEquals because getText returns a CharSequence.
            if (title.contentEquals(((TextView) row.findViewById(R.id.book_title)).getText())) {
                row.performClick();
            }
        }
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the options entry by its position in the dialog's list.
        Shadows.shadowOf(options.getListView()).performItemClick(which);
        // Lets the chosen entry's dialog or request be posted before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the first record with exactly that title, or null when none has it.
     */
    static Map<String, String> stored(String title) {
        for (Map<String, String> b : StubServer.data().records("ebook")) {
            if (title.equals(b.get("title"))) {
                return b;
            }
        }
        return null;
    }

    /**
     * Collects only the RecyclerView's current children, not every adapter item, so rows scrolled
     * off screen are missing.
     */
    static List<View> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(rv.getChildAt(i));
        }
        return out;
    }

    /**
     * Every row must hold a TextView with the given id.
     */
    static List<String> texts(Activity a, int id) {
        List<String> out = new ArrayList<>();
        for (View row : rows(a)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The HTML each page of the reader shows. */
    static List<String> pages(Activity reader) {
        List<String> out = new ArrayList<>();
        for (View row : rows(reader)) {
            WebView w = row.findViewById(R.id.webView);
            // Reads the HTML last passed to loadDataWithBaseURL on each row's WebView, through its
            // Robolectric shadow.
            out.add(Shadows.shadowOf(w).getLastLoadDataWithBaseURL().data);
        }
        return out;
    }

    static List<String> paragraphIds(List<String> pages) {
        List<String> ids = new ArrayList<>();
        // Matches each id="p" followed by digits across all pages joined into one string, keeping
        // page order.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id=\"(p\\d+)\"").matcher(String.join("", pages));
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    /** Runs a Room query off the main thread (Room refuses the main thread). */
    static <T> T offMain(Callable<T> c) throws Exception {
        // A separate thread runs the callable; get waits at most five seconds, throwing
        // TimeoutException after that and ExecutionException when the callable throws.
        FutureTask<T> t = new FutureTask<>(c);
        new Thread(t).start();
        return t.get(5, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds, at most about five seconds. */
    static boolean await(Callable<Boolean> c) throws Exception {
        // Each round advances the main looper's clock by 20 ms, checks the condition, then sleeps
        // 50 ms of real time so background work such as network calls and Room can finish; false
        // is returned rather than thrown, so callers wrap it in assertTrue.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (c.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
