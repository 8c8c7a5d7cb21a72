/*
 * Runs the app's short-video and lecture features end to end under Robolectric against one
 * StubServer shared by the whole class. Before each test, reset returns the server, the database
 * helper, the service and the static paging fields to a fresh state; after each test, stopService
 * destroys every screen still held in opened and then the service. The tests are built from
 * chained helpers: myVideos logs in and reaches the works list, publish drives the publish screen,
 * started turns the latest started intent into a set-up controller, and until drains the main
 * looper while network and download threads finish. Assertions check both the views and the
 * records the server holds, which mine reads.
 */
package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.Const.Const;
import com.elbelor.TikTok.TikTokActivity;
import com.elbelor.TikTok.TiktokAdapter;
import com.elbelor.TikTok.TiktokBean;
import com.elbelor.TikTok.UploadTikTokActivity;
import com.elbelor.TikTok.list.TiktokListActivity;
import com.elbelor.TikTok.list.TiktokPublishActivity;
import com.elbelor.basic.dao.VideoTypeDAO;
import com.elbelor.dkplayer.DKPlayerActivity;
import com.elbelor.dkplayer.VideoDAO;
import com.elbelor.helper.DBHelper;
import com.elbelor.service.CalawaService;
import com.elbelor.stub.StubServer;
import com.elbelor.util.Utils;
import com.ixuea.android.downloader.domain.DownloadInfo;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class TiktokTest {

    /**
     * Equals the "+86" code without its plus, followed by the number that login() passes. mine()
     * keeps only records whose username is this value.
     */
    static final String LIN = "8613800000001";
    /**
     * This field is static so one server serves the whole class. Tests that stop it assign a new
     * StubServer.start() here, and stopServer then stops whichever instance is current.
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

    ServiceController<CalawaService> service;

    /** A fresh install with the service the Application starts (it syncs after login). */
    @Before
    public void reset() {
        server.reset();
        // Closes the shared helper's database before the next test, so no connection carries over
        // from the previous one.
        DBHelper.getInstance().closeDB();
        // The service is only created, never started with an intent. It lives until stopService
        // destroys it.
        service = Robolectric.buildService(CalawaService.class).create();
        // tiktokArr is a static list that a test reads directly. Replacing it drops feed items
        // that an earlier test loaded.
        CalawaService.tiktokArr = new ArrayList<>();
        // These Const fields are static and outlive a test in the same JVM, so they are zeroed
        // here.
        Const.mCurPage = 0;
        Const.mTotalPage = 0;
        Const.mCurPos = 0;
        // Granted before any screen opens, so the app's permission checks for storage and camera
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Picked under the authority "media", which is the authority publish() uses when
        // it builds the picked video's uri.
        Robolectric.setupContentProvider(Picked.class, "media");
        // Every data source reports a 1000 ms duration and zero preparation delay, so
        // ShadowMediaPlayer accepts files it knows nothing about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));   // a player that plays every file
    }

    /** Screens opened by the tests, closed afterwards as the system would (they listen on the EventBus). */
    static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @After
    public void stopService() {
        // Screens are torn down newest first, so a screen goes before the screen that started it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        opened.clear();
        service.destroy();
        CalawaService.tiktokArr = new ArrayList<>();
    }

    /** What a system video picker hands back: a content uri whose _data column is the file. */
    public static class Picked extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{uri.getPath()});
            return c;
        }
        /**
         * Every uri is reported as mp4 video.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Idles the main looper until done holds (true) or ten seconds pass (false). */
    static boolean until(BooleanSupplier done) throws InterruptedException {
        // There are at most 100 rounds 100 ms apart, about ten seconds in total. The sleep sits in
        // the loop update, so the first check runs right after the first idle with no wait.
        // Background threads keep running between rounds.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    static View bar(Activity a, int id) {
        // Works only for screens whose action bar carries a custom view. Any other screen fails
        // here with an exception instead of returning null.
        return ((AppCompatActivity) a).getSupportActionBar().getCustomView().findViewById(id);
    }

    /** A recorded video of the given size, with the first frame a codec would give. */
    static File video(String name, long size) throws Exception {
        // setLength makes a file of that many bytes, all zero. The bitmap registered for this path
        // at time 1 is what a frame or thumbnail lookup on it returns. For example,
        // video("talk.mp4", 1_600_000) gives a 1,600,000-byte file.
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return f;
    }

    /** Opens the screen another one started, keeping its controller to close it as the system does once it finishes. */
    static ActivityController<? extends Activity> started(Activity from) throws Exception {
        // The result of until is not checked here. If nothing starts within ten seconds, the next
        // lines fail with an exception.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike peek. A second started() on the same
        // screen therefore waits for a new intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // setup() runs create, start and resume with the real intent. The controller is recorded
        // in opened so stopService can tear it down.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, next).setup();
        opened.add(controller);
        return controller;
    }

    static void closeWhenFinished(ActivityController<? extends Activity> c) throws InterruptedException {
        // The test fails unless the screen finishes within ten seconds. It is then removed from
        // opened so it is not destroyed a second time.
        assertTrue(until(() -> c.get().isFinishing()));
        opened.remove(c);
        c.pause().stop().destroy();
    }

    static Activity login() throws Exception {
        return LoginTest.login("+86", "13800000001", "pass0001");
    }

    /** Login, settings tab, my videos (after the categories came with the sync). */
    static Activity myVideos() throws Exception {
        Activity main = login();
        // Waits for the categories that arrive with the sync. The publish spinner later selects
        // index 1, which needs them. The result of until is not asserted.
        until(() -> !VideoTypeDAO.getInstance().getAll().isEmpty());
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_other);
        // Lets the tab switch settle so ll_tiktok is present before the click.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.ll_tiktok).performClick();
        Activity list = started(main).get();
        assertEquals(TiktokListActivity.class, list.getClass());
        return list;
    }

    /** From the works list: the add button, then pick (unless null), title, first category, publish. */
    static ActivityController<? extends Activity> publish(Activity list, File picked, String title) throws Exception {
        bar(list, R.id.right_btn1).performClick();
        ActivityController<? extends Activity> c = started(list);
        Activity pub = c.get();
        assertEquals(TiktokPublishActivity.class, pub.getClass());
        if (picked != null) {
            pub.findViewById(R.id.fab_select_media).performClick();
            // The picker intent is only read, never launched. receiveResult then delivers the
            // chosen uri to the screen as a picker would.
            Intent pick = shadowOf(pub).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Uri uri = new Uri.Builder().scheme("content").authority("media").path(picked.getAbsolutePath()).build();
            shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        }
        ((TextView) pub.findViewById(R.id.et_title)).setText(title);
        ((Spinner) pub.findViewById(R.id.spinner_category)).setSelection(1);
        // Lets the spinner selection reach its listener before publishing.
        ShadowLooper.idleMainLooper();
        pub.findViewById(R.id.btn_publish).performClick();
        // Returns without waiting for the upload. Callers wait through closeWhenFinished or until.
        return c;
    }

    /** Lin's records of a kind in the stand-in. */
    static List<Map<String, String>> mine(String kind) {
        List<Map<String, String>> found = new ArrayList<>();
        // The server's data object is the lock. Each matching record is copied, so later server
        // writes do not change what the test holds.
        synchronized (StubServer.data()) {
            for (Map<String, String> w : StubServer.data().records(kind)) if (LIN.equals(w.get("username"))) found.add(new HashMap<>(w));
        }
        return found;
    }

    /** A work of the user in the stand-in (any stored files do), its id. */
    static String arrangeWork(String username, String title, String hide) {
        // Map.of is immutable, so it is copied into a HashMap before the id is added. create_time
        // is the current time in milliseconds, so works arranged later count as newer.
        Map<String, String> w = new HashMap<>(Map.of("username", username, "title", title, "video_type", "life", "hide", hide,
                "img_path", "/images/lecture/intro.png", "video_path", "/images/lecture/intro.mp4", "create_time", "" + System.currentTimeMillis()));
        synchronized (StubServer.data()) {
            // The id is drawn and the record added under one lock, so a write the server makes
            // meanwhile cannot take the same id.
            w.put("id", "" + StubServer.data().nextId("tiktok"));
            StubServer.data().records("tiktok").add(w);
        }
        return w.get("id");
    }

    /** The page of the pager showing position i (null when it is not laid out). */
    static View page(ViewGroup pager, int i) {
        for (int k = 0; k < pager.getChildCount(); k++) {
            // Pages are matched by the position held in each child's ViewHolder tag, not by child
            // index, because the pager may lay its children out in a different order.
            if (((TiktokAdapter.ViewHolder) pager.getChildAt(k).getTag()).mPosition == i) return pager.getChildAt(k);
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void publishedVideosSmallAndChunkedShowInMyWorks() throws Exception {
        Activity list = myVideos();
        // 20,000 bytes goes the small way and 1,600,000 bytes goes the chunked way that the test
        // name describes.
        closeWhenFinished(publish(list, video("walk.mp4", 20_000), "Evening walk"));
        assertEquals(list.getString(R.string.tiktok_publish_succ), ShadowToast.getTextOfLatestToast());
        closeWhenFinished(publish(list, video("talk.mp4", 1_600_000), "Long talk"));

        RecyclerView grid = list.findViewById(R.id.recyclerView);
        assertTrue(until(() -> grid.getAdapter().getItemCount() == 2));
        List<Map<String, String>> mine = mine("tiktok");
        assertEquals(2, mine.size());
        assertEquals("Long talk", mine.get(1).get("title"));
        assertTrue(mine.get(1).get("img_path").endsWith(".jpg"));
        // The served file must be exactly as long as the recorded one, so every chunk made it into
        // one stored file.
        assertEquals(1_600_000, served(mine.get(1).get("video_path")).length);
    }

    static byte[] served(String path) throws Exception {
        // Fetches the stored file over plain HTTP from the same server base url the app uses.
        return new java.net.URL(Utils.getServerUrl() + path).openStream().readAllBytes();
    }

    @Test
    public void aWorkOpensInThePlayerAndItsTitleIsEdited() throws Exception {
        arrangeWork(LIN, "First try", "0");
        Activity list = myVideos();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // Exactly one row, the work arranged above, has to be laid out before its click.
        assertTrue(until(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        Activity player = started(list).get();
        assertEquals(TikTokActivity.class, player.getClass());
        ViewGroup pager = player.findViewById(R.id.vvp);
        assertTrue(until(() -> page(pager, 0) != null));
        assertEquals("First try", text(page(pager, 0), R.id.tv_title));

        bar(player, R.id.right_btn1).performClick();
        ActivityController<? extends Activity> edit = started(player);
        ((TextView) edit.get().findViewById(R.id.et_title)).setText("Second try");
        ((RadioButton) edit.get().findViewById(R.id.rb_private)).setChecked(true);
        edit.get().findViewById(R.id.btn_publish).performClick();
        closeWhenFinished(edit);
        assertEquals(player.getString(R.string.video_save_suss), ShadowToast.getTextOfLatestToast());
        Map<String, String> stored = mine("tiktok").get(0);
        assertEquals("Second try", stored.get("title"));
        // Checking rb_private has to store hide as "1".
        assertEquals("1", stored.get("hide"));
        // The category arrangeWork gave stays unchanged through the edit.
        assertEquals("life", stored.get("video_type"));
        // The player page that is already open shows the new title without being reopened.
        assertEquals("Second try", text(page(pager, 0), R.id.tv_title));
    }

    @Test
    public void aWorkPlaysAgainWhenTheUserComesBackToThePlayer() throws Exception {
        arrangeWork(LIN, "First try", "0");
        Activity list = myVideos();
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        assertTrue(until(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).performClick();
        ActivityController<? extends Activity> player = started(list);
        ViewGroup pager = player.get().findViewById(R.id.vvp);
        assertTrue(until(() -> page(pager, 0) != null));
        ViewGroup container = page(pager, 0).findViewById(R.id.container);
        // Playback counts as running once the page's container holds a VideoView as its first
        // child and that view reports isPlaying.
        assertTrue(until(() -> container.getChildAt(0) instanceof VideoView && ((VideoView) container.getChildAt(0)).isPlaying()));

        player.pause().stop();                                      // the user leaves the app and comes back
        // This replays the lifecycle calls the system makes when a stopped screen returns. The
        // assertion below needs playback to start again through them.
        player.restart().start().resume();
        assertTrue(until(() -> container.getChildAt(0) instanceof VideoView && ((VideoView) container.getChildAt(0)).isPlaying()));
    }

    @Test
    public void theFeedTabShowsTheWorksAndCountsLikesCollectsAndMutes() throws Exception {
        String run = arrangeWork("8613800000002", "Morning run", "0");
        synchronized (StubServer.data()) {
            // A like by another user is stored before login, so the counter starts at 1.
            StubServer.data().records("tiktok_like").add(new HashMap<>(Map.of("id", "1", "tiktok_id", run, "username", "15550100")));
        }
        Activity main = login();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_center);
        assertTrue(until(() -> main.findViewById(R.id.vvp) != null && page(main.findViewById(R.id.vvp), 0) != null));
        View first = page(main.findViewById(R.id.vvp), 0);
        assertEquals("Morning run", text(first, R.id.tv_title));   // Mei's public work, liked once by Sam
        assertEquals("1", text(first, R.id.tv_like));

        first.findViewById(R.id.like_btn).performClick();
        assertTrue(until(() -> text(first, R.id.tv_like).equals("2")));
        // Only one like record belongs to LIN, even though the counter shows 2.
        assertEquals(1, mine("tiktok_like").size());
        first.findViewById(R.id.collect_btn).performClick();
        assertTrue(until(() -> text(first, R.id.tv_collect).equals("1")));
        assertEquals(1, mine("tiktok_collect").size());
        // Const.isMute is static and reset() does not clear it. The test therefore reads it first
        // and only expects it to flip.
        boolean muted = Const.isMute;
        first.findViewById(R.id.mute_btn).performClick();
        assertTrue(until(() -> Const.isMute != muted));

        first.findViewById(R.id.like_btn).performClick();           // a second press takes the like back
        assertTrue(until(() -> text(first, R.id.tv_like).equals("1")));
        // Taking the like back removes LIN's record, not just the number shown.
        assertEquals(0, mine("tiktok_like").size());
    }

    @Test
    public void publishingWithNoVideoPickedIsRefused() throws Exception {
        Activity list = myVideos();
        ActivityController<? extends Activity> pub = publish(list, null, "Nothing");
        ShadowLooper.idleMainLooper();
        assertEquals(list.getString(R.string.please_select_media), ShadowToast.getTextOfLatestToast());
        // A refused publish keeps the screen open with the button usable, and nothing reaches the
        // server.
        assertFalse(pub.get().isFinishing());
        assertTrue(pub.get().findViewById(R.id.btn_publish).isEnabled());
        assertEquals(0, mine("tiktok").size());
    }

    @Test
    public void uploadScreenOpensByIntentAndRefusesAnEmptyTextOrNoVideo() throws Exception {
        Activity main = login();
        // Built straight from an intent instead of through another screen, then added to opened so
        // teardown destroys it.
        ActivityController<? extends Activity> up = Robolectric.buildActivity(UploadTikTokActivity.class, new Intent(main, UploadTikTokActivity.class)).setup();
        opened.add(up);
        bar(up.get(), R.id.right_btn1).performClick();
        // An empty text is checked before the missing video, because this toast comes first with
        // neither given.
        assertEquals(main.getString(R.string.story_content_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(bar(up.get(), R.id.right_btn1).isEnabled());
        ((TextView) up.get().findViewById(R.id.et_content)).setText("Evening walk");
        bar(up.get(), R.id.right_btn1).performClick();
        // With text filled in, the missing video is the next refusal.
        assertEquals(main.getString(R.string.please_select_media), ShadowToast.getTextOfLatestToast());
        assertTrue(bar(up.get(), R.id.right_btn1).isEnabled());
    }

    @Test
    public void aRefusedOrFailedUploadSaysSoAndARetryPublishesTheWork() throws Exception {
        Activity list = myVideos();
        synchronized (StubServer.data()) {
            // Removing LIN's user record makes the server refuse the upload, while the app still
            // counts as logged in.
            StubServer.data().records("user").remove(StubServer.data().user(LIN));   // the server refuses the upload
        }
        ActivityController<? extends Activity> pub = publish(list, video("walk.mp4", 20_000), "Evening walk");
        View publish = pub.get().findViewById(R.id.btn_publish);
        // The button is enabled again once the failed attempt ends. This is how the test knows the
        // attempt is over.
        assertTrue(until(publish::isEnabled));
        assertEquals(list.getString(R.string.upload_failed_retry), ShadowToast.getTextOfLatestToast());
        assertFalse(pub.get().isFinishing());
        server.stop();                                                   // then it cannot be reached
        try {
            // This attempt meets no server at all and has to end with the button enabled again.
            publish.performClick();
            assertTrue(until(publish::isEnabled));
        } finally {
            // Restarted in finally so that later tests still have a server even if the assertion
            // above fails.
            server = StubServer.start();                                 // back, with Lin
        }
        publish.performClick();
        closeWhenFinished(pub);
        // Three presses leave exactly one record, so neither failed attempt stored anything.
        assertEquals(1, mine("tiktok").size());                          // published anew, once
        assertEquals("Evening walk", mine("tiktok").get(0).get("title"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void aDeviceInAnotherLanguageListsTheCategoriesInEnglishAndPublishes() throws Exception {
        Activity list = myVideos();
        ActivityController<? extends Activity> pub = publish(list, video("walk.mp4", 20_000), "Evening walk");
        // Under the "fr" qualifier the spinner still shows the category in English.
        assertEquals("Life", ((Spinner) pub.get().findViewById(R.id.spinner_category)).getSelectedItem());
        closeWhenFinished(pub);
        assertEquals(1, mine("tiktok").size());
    }

    @Test
    public void feedShowsOwnPublicAndFriendsWorksButNotOthersPrivateOnes() throws Exception {
        // Creation times grow in call order, so "Mine", arranged last, counts as newest. The hide
        // values are "0", "1" and "2".
        arrangeWork("8613800000002", "Morning run", "0");
        arrangeWork("15550100", "Private notes", "1");
        arrangeWork("15550100", "For friends", "2");                 // Sam's friends see it: Lin does
        arrangeWork("8613800000002", "Mei only", "1");
        arrangeWork(LIN, "Mine", "1");
        Activity main = login();
        // Waits for the sync the service runs after login to fill tiktokArr.
        assertTrue(until(() -> CalawaService.tiktokArr.size() > 0));
        List<String> titles = new ArrayList<>();
        // Repeated titles are dropped, keeping the first-seen order, so the assertion compares
        // distinct works.
        for (TiktokBean b : CalawaService.tiktokArr) if (!titles.contains(b.title)) titles.add(b.title);
        assertEquals(List.of("Mine", "For friends", "Morning run"), titles);   // newest first
    }

    @Test
    public void aVideoOver30MbIsCompressedBeforeItsChunkedUpload() throws Exception {
        Activity list = myVideos();
        // 31L << 20 is 31 × 1,048,576 = 32,505,856 bytes, just over 30 MB.
        ActivityController<? extends Activity> pub = publish(list, video("big.mp4", 31L << 20), "Big one");
        // tv_info is looked up in the whole window, so the compressing message is matched wherever
        // it sits on the publish screen.
        assertTrue(until(() -> text(pub.get().getWindow().getDecorView(), R.id.tv_info).equals(list.getString(R.string.video_compressing))));
        closeWhenFinished(pub);
        List<Map<String, String>> mine = mine("tiktok");
        // The file the server stores must keep the recorded file's length.
        assertEquals(31L << 20, served(mine.get(0).get("video_path")).length);
    }

    /** Clicks the nearest clickable view holding the given text. */
    static boolean clickText(View v, String text) {
        // Depth-first search. On a matching TextView, the loop walks up the parents to the first
        // view with a click listener, so rows whose listener sits on their container still get
        // clicked.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
                if (c.hasOnClickListeners()) return c.performClick();
            }
        }
        // A match with no clickable ancestor returns false, and the search goes on to the
        // siblings.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Logs in, opens the chat with Mei from the chats tab and, in it, the list of both lectures. */
    static Activity chatWithMeiShowingItsLectures() throws Exception {
        Activity main = login();
        // The lecture sync after login has to bring exactly two lectures before the chat's list
        // can show both.
        assertTrue(until(() -> VideoDAO.getInstance().getAllLectures().size() == 2));     // the lecture sync after login
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_comm);
        ShadowLooper.idleMainLooper();
        bar(main, R.id.right_btn1).performClick();
        Activity contacts = started(main).get();
        // Wrapped in until so the search repeats until the contacts list has laid out that
        // contact's row.
        assertTrue(until(() -> clickText(contacts.getWindow().getDecorView(), "Mei")));
        Activity chat = started(contacts).get();
        chat.findViewById(R.id.input_more_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The lecture entry appears in the panel that input_more_btn opens, which is why the idle
        // comes first.
        assertTrue(clickText(chat.getWindow().getDecorView(), chat.getString(R.string.chat_widget_lecture)));
        ShadowLooper.idleMainLooper();
        // The lecture dialog is looked up as the latest dialog, and its list must show both rows.
        assertTrue(until(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getChildCount() == 2));
        return chat;
    }

    @Test
    public void aLectureFromTheChatsListDownloadsAndOpensInThePlayer() throws Exception {
        Activity chat = chatWithMeiShowingItsLectures();
        ListView lectures = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("Setting goals", text(lectures.getChildAt(1), R.id.tv_media_name));
        // Clicks row 0's thumbnail, which starts the download. The player opens only once the
        // download completes.
        lectures.getChildAt(0).findViewById(R.id.video_img).performClick();

        Activity player = started(chat).get();                    // once downloaded
        assertEquals(DKPlayerActivity.class, player.getClass());
        File local = new File(player.getIntent().getStringExtra("video_path"));
        // The downloaded file sits in the app's cache directory under the url's path, compared by
        // canonical path.
        assertEquals(new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/lecture/intro.mp4").getCanonicalPath(), local.getCanonicalPath());
        assertEquals(40_012, local.length());
        assertEquals("Getting started", ((TextView) bar(player, R.id.title)).getText().toString());
    }

    @Test
    public void aLectureDownloadCutOffAfterItsRowShowsResumesAndOpensInThePlayer() throws Exception {
        Activity chat = chatWithMeiShowingItsLectures();
        ListView lectures = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        String url = Utils.getServerUrl() + "/images/lecture/intro.mp4";
        synchronized (StubServer.data()) {                              // the server holds the download
            lectures.getChildAt(0).findViewById(R.id.video_img).performClick();
            // Advances 100 ms of looper time so the row updates while the server is still held by
            // the lock.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);    // its row is shown again, downloading
            server.stop();                                              // then the connection drops
            // Polls for up to about ten seconds until the download manager reports this url's
            // download as failed.
            for (int i = 0; i < 100 && CalawaService.downloadManager.getDownloadById(url).getStatus() != DownloadInfo.STATUS_ERROR; i++) Thread.sleep(100);
            assertEquals(DownloadInfo.STATUS_ERROR, CalawaService.downloadManager.getDownloadById(url).getStatus());
        }
        server = StubServer.start();                                    // back
        // Moves the main looper's clock three seconds forward, past the delay before the download
        // is tried again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);               // the download's retry delay

        Activity player = started(chat).get();                          // resumed, downloaded, opened
        assertEquals(DKPlayerActivity.class, player.getClass());
        assertEquals(40_012, new File(player.getIntent().getStringExtra("video_path")).length());
    }
}
