package com.elbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.elbelor.AboTest.bar;
import static com.elbelor.AboTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.TeamTodo.NewTTDActivity;
import com.elbelor.TeamTodo.TTDDao;
import com.elbelor.TeamTodo.TTDTeam;
import com.elbelor.TeamTodo.TTDTodo;
import com.elbelor.TeamTodo.TTDtodoActivity;
import com.elbelor.TeamTodo.TTDtodoAdapter;
import com.elbelor.TeamTodo.TTDteamActivity;
import com.elbelor.TeamTodo.TTDteamAdapter;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.service.CalawaService;
import com.elbelor.main.MainActivity;
import com.elbelor.stub.AppStart;
import com.elbelor.stub.StubServer;
import com.elbelor.user.UserDAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class TeamtodoTest {

    /**
     * Each id is the login zone's digits followed by the mobile number, so SAM is "+1" plus
     * "5550100". These ids fill create_user, share_user and the other comma-joined user fields of
     * the server records.
     */
    static final String LIN = "8613800000001", MEI = "8613800000002", SAM = "15550100";
    static StubServer server;
    /**
     * Set only by login, so it stays null in a test that never logs in, which is why stopService
     * checks for null.
     */
    ServiceController<CalawaService> service;

    @BeforeClass public static void startServer() { server = StubServer.start(); }
    @AfterClass public static void stopServer() { server.stop(); }
    @After public void stopService() { if (service != null) service.destroy(); }

    /** A fresh install against the stand-in's starting data. */
    @Before
    public void freshInstall() {
        server.reset();
        AboTest.newProcessWithEmptyStore();
        // AllUser is static, so without this clear it would carry users from the previous test
        // into the next one.
        CalawaService.AllUser.clear();
    }

    /** The Application starts the service (it syncs after login), then the user logs in from the app's start. */
    Activity login(String zone, String mobile, String password) throws Exception {
        // The service is created before the login so that it already exists to sync once the login
        // succeeds. It is kept in the field so stopService can destroy it.
        service = Robolectric.buildService(CalawaService.class).create();
        return LoginTest.login(zone, mobile, password);
    }

    /** The abo tab's team button (shown again after a tab switch), then the screen it opens. */
    static Activity teams(Activity main) throws Exception {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Switching to another tab and back makes the abo tab show again, which is when its team
        // button is set up. Idling the main looper runs that pending work before the visibility
        // check.
        nav.setSelectedItemId(R.id.navigation_other);
        nav.setSelectedItemId(R.id.navigation_abo);
        ShadowLooper.idleMainLooper();
        View button = bar(main, R.id.left_btn1);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Activity teams = AppStart.follow(main);
        assertEquals(TTDteamActivity.class, teams.getClass());
        return teams;
    }

    static List<TTDTeam> teamRows(Activity teams) {
        // Rows come from the adapter, not from views, so every item counts, including rows that
        // were never laid out.
        TTDteamAdapter a = (TTDteamAdapter) ((ListView) teams.findViewById(R.id.listView)).getAdapter();
        return IntStream.range(0, a.getCount()).mapToObj(a::getItem).collect(Collectors.toList());
    }

    static List<TTDTodo> todoRows(Activity todos) {
        TTDtodoAdapter a = (TTDtodoAdapter) ((RecyclerView) todos.findViewById(R.id.recyclerView)).getAdapter();
        return IntStream.range(0, a.getItemCount()).mapToObj(a::getItem).collect(Collectors.toList());
    }

    /**
     * indexOf gives -1 when no row has the text, which the until checks read as "not listed yet".
     * With duplicate texts the first match wins.
     */
    static int teamRow(Activity teams, String name) { return teamRows(teams).stream().map(t -> t.team_name).collect(Collectors.toList()).indexOf(name); }
    static int todoRow(Activity todos, String content) { return todoRows(todos).stream().map(t -> t.content).collect(Collectors.toList()).indexOf(content); }

    static void clickTeam(Activity teams, String name, boolean more) {
        ListView lv = teams.findViewById(R.id.listView);
        int pos = teamRow(teams, name);
        // Builds a fresh row view from the adapter instead of looking for an on-screen child, so
        // no layout is needed. The team must already be listed, because pos is -1 otherwise.
        View row = lv.getAdapter().getView(pos, null, lv);
        // With more set, the row's overflow icon opens the team's menu. Otherwise the list's item
        // click opens the team itself.
        if (more) row.findViewById(R.id.iv_more).performClick();
        else lv.performItemClick(row, pos, pos);
    }

    static RecyclerView layOut(Activity todos, int height) {
        RecyclerView rv = todos.findViewById(R.id.recyclerView);
        // A RecyclerView creates view holders only after a measure and a layout pass. Exact specs
        // of 1080 wide by height tall lay out just the rows that fit, so rows below that height
        // have no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, height);
        return rv;
    }

    static View todoView(Activity todos, String content) {
        return layOut(todos, 1920).findViewHolderForAdapterPosition(todoRow(todos, content)).itemView;
    }

    static void teamMenu(Activity teams, String name, int label) {
        clickTeam(teams, name, true);
        pick(teams.getString(label));
    }

    static void todoMenu(Activity todos, String content, int label) {
        todoView(todos, content).findViewById(R.id.iv_more).performClick();
        pick(todos.getString(label));
    }

    static List<String> items() {
        // Reads the most recent AlertDialog, so the menu must already be shown. Each item is
        // turned into its label with toString.
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        return IntStream.range(0, lv.getAdapter().getCount()).mapToObj(i -> lv.getAdapter().getItem(i).toString()).collect(Collectors.toList());
    }

    static void pick(String label) {
        // Looking the item up by its text lets tests choose by string resource rather than by
        // position. When the label is missing, the failure message lists what the menu offered.
        int i = items().indexOf(label);
        assertTrue(label + " in " + items(), i >= 0);
        ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Clicking a view built by the adapter at that index fires the dialog's item listener, as
        // a tap would.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    static void share(Activity teams, String team, int menu, String who) {
        teamMenu(teams, team, menu);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        int i = items().indexOf(who);
        // The share dialog lists names, and clicking the entry for who marks it. A null view is
        // passed because only the position matters to the call.
        d.getListView().performItemClick(null, i, i);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();    // the code's "OK" slot
    }

    /** Types into the newest BlDialog's field (when given) and presses its right button. */
    static void blConfirm(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Assumes the newest dialog has et_input and tv_right. A null text leaves the field alone,
        // for yes/no confirmations.
        if (text != null) ((EditText) d.findViewById(R.id.et_input)).setText(text);
        d.findViewById(R.id.tv_right).performClick();
    }

    /** Copies of the stand-in's records of a kind, read under its lock; or the one whose field has the value. */
    static List<Map<String, String>> stored(String kind) {
        // Reading under the data object's lock keeps the read from overlapping the server's own
        // writes. Copying each record into a new LinkedHashMap lets callers use the result after
        // the lock is released.
        synchronized (StubServer.data()) {
            return StubServer.data().records(kind).stream().map(LinkedHashMap::new).collect(Collectors.toList());
        }
    }

    static Map<String, String> stored(String kind, String field, String value) {
        // Gives null when no record matches, which the until checks read as "not there yet". The
        // first match wins.
        return stored(kind).stream().filter(r -> value.equals(r.get(field))).findFirst().orElse(null);
    }

    static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        // Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
        // when it reaches the last key, and insertion order is kept.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Arranges a team of Lin's (and todos "content:state:cleared") on the server, as its users left it. */
    static void serverTeam(String id, String name, String shareUser, String... todos) {
        synchronized (StubServer.data()) {
            // The team is created and last edited by LIN with state "0". shareUser decides whose
            // sync receives it: for example, team "8", shared only with LIN, never reaches MEI's
            // list.
            StubServer.data().records("ttd_team").add(rec("id", id, "team_name", name, "create_user", LIN, "share_user", shareUser,
                    "share_group", "", "edit_user", LIN, "state", "0", "create_time", "1704067200000", "edit_time", "1704067200000"));
            int n = 0;
            for (String todo : todos) {
                // A limit of -1 keeps trailing empty strings. "Buy cake:1:" therefore splits into
                // three parts with an empty cleared field, rather than two parts and an index
                // error on p[2].
                String[] p = todo.split(":", -1);
                StubServer.data().records("ttd_todo").add(rec("id", id + n++, "team_id", id, "content", p[0], "state", p[1],
                        "cleared", p[2], "create_user", LIN, "edit_user", LIN, "open_user", "", "readers", LIN,
                        "create_time", "1704067200000", "edit_time", "1704067300000"));
            }
        }
    }

    /** Opens a team from the list and waits for its todos from the server. */
    static Activity open(Activity teams, String name, int todoCount) throws Exception {
        until("team " + name + " listed", () -> teamRow(teams, name) >= 0);
        clickTeam(teams, name, false);
        Activity todos = AppStart.follow(teams);
        assertEquals(TTDtodoActivity.class, todos.getClass());
        until(todoCount + " todos listed", () -> todoRows(todos).size() == todoCount);
        return todos;
    }

    /** The add button of the todo list, the editor, a text and save. */
    static void addTodo(Activity todos, String content) throws Exception {
        // right_btn1 opens the editor from the list, and right_btn1 inside the editor saves.
        // isFinishing shows that the save closed the editor, while the upload is checked later by
        // each caller.
        bar(todos, R.id.right_btn1).performClick();
        Activity edit = AppStart.follow(todos);
        assertEquals(NewTTDActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.content_et)).setText(content);
        bar(edit, R.id.right_btn1).performClick();
        assertTrue(edit.isFinishing());
    }

    // ---- jobs ----

    @Test
    public void userWithTheRightAddsRenamesSharesAndDeletesATeam() throws Exception {
        // LIN has the add right, shown by the visible right_btn2. The second until needs a
        // positive team_id, which means the local row has taken the server's id.
        Activity teams = teams(login("+86", "13800000001", "pass0001"));
        assertEquals(View.VISIBLE, bar(teams, R.id.right_btn2).getVisibility());
        bar(teams, R.id.right_btn2).performClick();
        blConfirm("Launch");
        until("added on the server", () -> stored("ttd_team", "team_name", "Launch") != null);
        until("synced in the list", () -> teamRow(teams, "Launch") >= 0 && teamRows(teams).get(teamRow(teams, "Launch")).team_id > 0);

        teamMenu(teams, "Launch", R.string.ttd_toast_change_team_name);
        blConfirm("Launch plan");
        until("renamed on the server", () -> stored("ttd_team", "team_name", "Launch plan") != null);
        until("renamed in the list", () -> teamRow(teams, "Launch plan") >= 0);

        // Sharing picks a user by nickname, so the friends sync must have filled in MEI's nickname
        // first. In the same way, the group entry needs the rooms sync.
        until("Mei known from the friends sync", () -> "Mei".equals(UserDAO.getInstance().getUserByUsername(MEI).nickname));
        share(teams, "Launch plan", R.string.ttd_add_or_del_share_user, "Mei");
        // The server writes the added id ahead of the owner's, as MEI + "," + LIN.
        until("shared with Mei on the server", () -> stored("ttd_team", "team_name", "Launch plan").get("share_user").equals(MEI + "," + LIN));
        until("rooms synced", () -> !RoomDAO.getInstance().getAllGroups(LIN).isEmpty());
        share(teams, "Launch plan", R.string.ttd_add_or_del_share_group, "Family group");
        until("shared with the group on the server", () -> "group1".equals(stored("ttd_team").get(0).get("share_group")));

        teamMenu(teams, "Launch plan", R.string.delete);
        blConfirm(null);
        // Deletion keeps the record on the server with state "3", while the row leaves the local
        // list.
        until("deleted on the server", () -> "3".equals(stored("ttd_team").get(0).get("state")));
        until("gone from the list", () -> teamRows(teams).isEmpty());
    }

    @Test
    public void userAddsTwoTodosFinishesOneAndDeletesTheOther() throws Exception {
        serverTeam("7", "Launch plan", LIN + "," + MEI);
        Activity todos = open(teams(login("+86", "13800000001", "pass0001")), "Launch plan", 0);
        addTodo(todos, "Buy cake");
        addTodo(todos, "Call venue");
        until("both added on the server", () -> stored("ttd_todo").size() == 2);
        until("both synced in the list", () -> todoRows(todos).size() == 2 && todoRows(todos).stream().allMatch(t -> t.todo_id > 0 && t.flag == 0));

        todoMenu(todos, "Buy cake", R.string.ttd_toast_completed);
        blConfirm(null);
        until("finished on the server", () -> "1".equals(stored("ttd_todo", "content", "Buy cake").get("state")));
        todoMenu(todos, "Call venue", R.string.delete);
        blConfirm(null);
        until("deleted on the server", () -> "3".equals(stored("ttd_todo", "content", "Call venue").get("state")));
        until("one left in the list", () -> todoRows(todos).size() == 1);
        assertEquals("Buy cake", todoRows(todos).get(0).content);
        assertEquals(1, todoRows(todos).get(0).state);
    }

    @Test
    public void secondUserSeesTheSharedTeamAndItsTodoAfterASyncAndClearsTheDeletedOne() throws Exception {
        serverTeam("7", "Launch plan", MEI + "," + LIN, "Buy cake:1:", "Call venue:3:" + LIN);
        serverTeam("8", "Lin's own", LIN, "Secret:0:");
        Activity main = login("+86", "13800000002", "pass0002");
        until("teams synced", () -> TTDDao.getInstance().getAllTeams(MEI).size() == 1);
        Activity teams = teams(main);
        assertEquals(1, teamRows(teams).size());
        Activity todos = open(teams, "Launch plan", 2);
        assertEquals(1, todoRows(todos).get(todoRow(todos, "Buy cake")).state);      // finished
        assertEquals(3, todoRows(todos).get(todoRow(todos, "Call venue")).state);    // deleted by Lin: shown until cleared
        todoView(todos, "Call venue").performClick();
        blConfirm(null);
        until("cleared on the server", () -> stored("ttd_todo", "content", "Call venue").get("cleared").contains(MEI));
        until("only the finished one left", () -> todoRows(todos).size() == 1 && todoRow(todos, "Buy cake") == 0);
    }

    @Test
    public void userWithoutTheRightSeesNoAddButton() throws Exception {
        // SAM is a member through share_user but not the creator, and logs in under zone "+1".
        serverTeam("7", "Launch plan", LIN + "," + SAM);
        Activity main = login("+1", "5550100", "pass0100");
        until("team synced", () -> TTDDao.getInstance().getAllTeams(SAM).size() == 1);
        Activity teams = teams(main);
        assertEquals(View.GONE, bar(teams, R.id.right_btn2).getVisibility());
        until("listed", () -> teamRow(teams, "Launch plan") >= 0);
        clickTeam(teams, "Launch plan", true);
        assertEquals(List.of(teams.getString(R.string.ttd_team_todo_info)), items());   // no rename, delete or share
    }

    // ---- rules and error paths ----

    @Test
    public void editorIsReadOnlyWhenFinishedOrHeldByAnotherAndSavesAnEdit() throws Exception {
        // "Book a room" gets open_user MEI, so the server marks it as held open by another user.
        serverTeam("7", "Launch plan", LIN + "," + MEI, "Buy cake:1:", "Call venue:0:", "Book a room:0:");
        synchronized (StubServer.data()) {
            for (Map<String, String> t : StubServer.data().records("ttd_todo")) if (t.get("content").equals("Book a room")) t.put("open_user", MEI);
        }
        Activity todos = open(teams(login("+86", "13800000001", "pass0001")), "Launch plan", 3);

        todoView(todos, "Buy cake").performClick();   // finished: asks, then opens read-only
        blConfirm(null);
        Activity edit = AppStart.follow(todos);
        assertFalse(edit.findViewById(R.id.content_et).isEnabled());
        assertEquals(View.GONE, bar(edit, R.id.right_btn1).getVisibility());
        edit.finish();

        todoView(todos, "Book a room").performClick();  // Mei has it open
        edit = AppStart.follow(todos);
        assertFalse(edit.findViewById(R.id.content_et).isEnabled());
        assertEquals(edit.getString(R.string.ttd_toast_opened), ShadowToast.getTextOfLatestToast());
        edit.finish();

        todoView(todos, "Call venue").performClick();
        Activity own = AppStart.follow(todos);
        assertTrue(own.findViewById(R.id.content_et).isEnabled());
        until("held open on the server", () -> LIN.equals(stored("ttd_todo", "content", "Call venue").get("open_user")));
        ((EditText) own.findViewById(R.id.content_et)).setText("Call at 9");
        bar(own, R.id.right_btn1).performClick();
        until("edited and let go on the server", () -> stored("ttd_todo", "content", "Call at 9") != null
                && stored("ttd_todo", "content", "Call at 9").get("open_user").isEmpty());
        until("edited in the list", () -> todoRow(todos, "Call at 9") >= 0);
    }

    @Test
    public void searchScrollsToTheMatchOrSaysNothingFound() throws Exception {
        String[] tasks = new String[30];
        // Builds "Task 01" to "Task 30", all with state 0 and nothing cleared.
        for (int i = 0; i < 30; i++) tasks[i] = String.format("Task %02d:0:", i + 1);
        serverTeam("7", "Launch plan", LIN, tasks);
        Activity todos = open(teams(login("+86", "13800000001", "pass0001")), "Launch plan", 30);
        search(todos, "Task 25");
        // "Task 25" is at adapter position 24. A 300-tall layout shows only a few rows, so
        // position 24 is first only if the search scrolled the match to the top.
        assertEquals(24, ((LinearLayoutManager) layOut(todos, 300).getLayoutManager()).findFirstVisibleItemPosition());

        search(todos, "Nothing like it");
        assertEquals(todos.getString(R.string.abo_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAfterADeleteThatWaitsForTheServerScrollsToTheMatch() throws Exception {
        String[] tasks = new String[30];
        for (int i = 0; i < 30; i++) tasks[i] = String.format("Task %02d:0:", i + 1);
        serverTeam("7", "Launch plan", LIN, tasks);
        Activity todos = open(teams(login("+86", "13800000001", "pass0001")), "Launch plan", 30);
        // With the server stopped, the delete stays with the app while the row still leaves the
        // list. That drops the count to 29 and moves "Task 25" to position 23, so the check
        // compares content instead of a fixed index.
        server.stop();
        todoMenu(todos, "Task 03", R.string.delete);
        blConfirm(null);
        until("gone from the list", () -> todoRows(todos).size() == 29);
        search(todos, "Task 25");
        int first = ((LinearLayoutManager) layOut(todos, 300).getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals("Task 25", todoRows(todos).get(first).content);
        // Reassigning the static field lets stopServer and later tests reach the running server.
        server = StubServer.start();
    }

    static void search(Activity todos, String text) {
        bar(todos, R.id.right_btn2).performClick();
        androidx.appcompat.app.AlertDialog search = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        firstEdit(search.getWindow().getDecorView()).setText(text);
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static EditText firstEdit(View v) {
        ArrayList<View> edits = new ArrayList<>();
        // addTouchables collects the touchable descendants of the dialog's view. The first
        // EditText among them is the search field, and get() throws if there is none.
        v.addTouchables(edits);
        return (EditText) edits.stream().filter(e -> e instanceof EditText).findFirst().get();
    }

    @Test
    public void teamAddedWhileTheServerIsDownWaitsLocallyAndIsUploadedAtTheNextStart() throws Exception {
        Activity teams = teams(login("+86", "13800000001", "pass0001"));
        // Stopped after login, so the new team cannot reach the server and is kept only on the
        // device.
        server.stop();
        bar(teams, R.id.right_btn2).performClick();
        blConfirm("Offline plan");
        until("kept locally", () -> teamRow(teams, "Offline plan") >= 0);
        // A team with no server id yet opens no activity, only a notice dialog.
        clickTeam(teams, "Offline plan", false);                         // not on the server yet: a notice, no todo list
        assertEquals(null, shadowOf(teams).getNextStartedActivity());
        assertEquals(teams.getString(R.string.ttd_toast_local_add_team),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());

        server = StubServer.start();
        // A new launch with the server back up uploads the team that was kept on the device.
        assertEquals(MainActivity.class, AboTest.launch().getClass());
        until("uploaded after the start", () -> stored("ttd_team", "team_name", "Offline plan") != null);
    }
}
