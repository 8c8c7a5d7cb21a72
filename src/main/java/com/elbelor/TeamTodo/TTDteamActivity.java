package com.elbelor.TeamTodo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.basic.PlateItem;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.main.BaseActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserManager;
import com.elbelor.util.Event;
import com.elbelor.util.SortUtils;
import com.elbelor.util.ToastUtil;
import com.elbelor.util.Utils;
import com.elbelor.util.blDialog.BlDialog;
import com.elbelor.util.blDialog.BlOnClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TTDteamActivity extends BaseActivity implements TTDteamAdapter.CallBack {

    /**
     * Loaded once in onCreate for the current username and not read again in this class.
     */
    private User mUser;
    private TextView titleView, numView;
    private AlertDialog alertDialog;

    private ListView listView;
    private LinearLayout editLayout;
    private TextView tv_cancel, tv_finish, tv_remove, tv_team_name;
    private CheckBox check_all;
    /**
     * Holds the value passed as "isAllow" in the launching Intent, false when the extra is absent.
     */
    private String del_abo_id = "";
    private boolean isAllow = false;

    /**
     * Set true in onCreate and onActivityResult, false while TTDtodoActivity is opened from here
     * and in onDestroy.
     */
    public static boolean isOnLine;//是否在顶层

    /**
     * Replaced on each initData call with the sorted list that was handed to the adapter.
     */
    private List<TTDTeam> teams;
    private TTDteamAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view work and unregistered in onDestroy, so onMessageEvent can
        // only fire during the activity's lifetime.
        EventBus.getDefault().register(this);
        // Runs before initView and initData because initData writes the team count into numView,
        // which is looked up here.
        initBarView();

        isAllow = getIntent().getBooleanExtra("isAllow", false);

        mUser = UserDAO.getInstance().getUserByUsername(Utils.getUsername());
        isOnLine = true;
        initView();
        initData();
    }

    /**
     * Every lookup depends on the action bar already having a custom view; with no action bar none
     * of these buttons or titles are set up.
     */
    private void initBarView() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            titleView = (TextView) supportActionBar.getCustomView().findViewById(R.id.title);
            titleView.setText(R.string.ttd_team_todo);

            // Shows the team count as "[ n ]"; initData hides it again when there are no teams.
            numView = (TextView) supportActionBar.getCustomView().findViewById(R.id.left_tv);
            numView.setVisibility(View.VISIBLE);


            ImageButton left_btn1 = (ImageButton) supportActionBar.getCustomView().findViewById(R.id.left_btn1);
            left_btn1.setVisibility(View.VISIBLE);
            left_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityManager.getInstance().finishActivity();
                }
            });

            ImageButton right_btn2 = (ImageButton) supportActionBar.getCustomView().findViewById(R.id.right_btn2);
            right_btn2.setBackground(this.getResources().getDrawable(R.drawable.icon_add));
            // The add button is shown only when the user holds the add-team permission, but its
            // click listener is attached either way.
            if (CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_ADD_TEAM)) {
                right_btn2.setVisibility(View.VISIBLE);
            } else {
                right_btn2.setVisibility(View.GONE);
            }
            right_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTeamTodo();
                }
            });
        }
    }

    private void initView() {
        setContentView(R.layout.ttd_acti_team);
        listView = (ListView) findViewById(R.id.listView);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);

        check_all = (CheckBox) findViewById(R.id.check_all);
        check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        adapter = new TTDteamAdapter(TTDteamActivity.this, TTDteamActivity.this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TTDTeam team = adapter.getItem(position);
                if (team.state == 3){
                    //清除状态
                    clearTeamTodo(team);
                }else {
                    if (team.team_id == 0 && team.flag == 1) {
                        // The dialog title drops the characters removed by Utils.removeAllSpace
                        // and is cut to its first 15 characters; a 20-character name shows only
                        // characters 0 to 14.
                        String team_name = Utils.removeAllSpace(team.team_name);
                        if (team_name.length() > 15) {
                            team_name = team_name.substring(0, 15);
                        }
                        BlDialog blDialog = new BlDialog(TTDteamActivity.this);
                        blDialog.showOkDialog(team_name, getString(R.string.ttd_toast_local_add_team), getString(R.string.sure), new BlOnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("username", Utils.getUsername());
                        intent.putExtra("team_id", team.team_id);
                        intent.setClass(getApplicationContext(), TTDtodoActivity.class);
                        // Request code 1 is the only one onActivityResult handles, so the list
                        // reloads only if TTDtodoActivity finishes with RESULT_OK.
                        startActivityForResult(intent, 1);
                        isOnLine = false;
                    }
                }
            }
        });

        // A long press shows the edit bar and reloads the list; the tapped position is not used.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                editLayout.setVisibility(View.VISIBLE);
                initData();

                return true;
            }
        });
    }

    /**
     * Rebuilds the whole list from the database every time rather than patching single rows, so
     * any change stored through TTDDao shows up after one call.
     */
    private void initData() {
        teams = new ArrayList<>();
        List<TTDTeam> teamlist = new ArrayList<>();

        teamlist = TTDDao.getInstance().getAllTeams(Utils.getUsername());

        // With three teams the counter reads "[ 3 ]"; with none it is hidden instead of showing
        // zero.
        if (teamlist.size() > 0) {
            numView.setVisibility(View.VISIBLE);
            numView.setText("[ " + teamlist.size() + " ]");
        } else {
            numView.setVisibility(View.GONE);
        }

        teams = listSort(teamlist);
        // The adapter is cleared before it is refilled, so a reload never leaves duplicate rows.
        adapter.clear();
        adapter.addAll(teams);
        adapter.notifyDataSetChanged();

        // Collects every comma-separated share_user entry that is not yet in CalawaService.AllUser
        // and requests that user from the web once. Each name is added to the set before its
        // request, so a user shared on several teams is fetched only once.
        for (TTDTeam team : teamlist) {
            String share_user = team.share_user;
            if (share_user != null && !share_user.isEmpty()) {
                String[] shareUserArr = share_user.split(",");
                for (String s : shareUserArr) {
                    if (!CalawaService.AllUser.contains(s)) {
                        CalawaService.AllUser.add(s);
                        UserManager.getInstance().getUserFromWeb(s, "TTDteamActivity");
                    }
                }
            }
        }
    }

    /**
     * Exchange sort on team_name: for each i, every later j is compared and the two entries are
     * swapped whenever SortUtils.singleSort returns 1. Four teams give 3+2+1 = 6 comparisons. An
     * empty or one-item list skips the loops and comes back unchanged.
     */
    public List<TTDTeam> listSort(List<TTDTeam> t) {

        TTDTeam[] temp = t.toArray(new TTDTeam[t.size()]);
        for (int i = 0; i < temp.length - 1; i++) {
            TTDTeam obj;
            for (int j = i + 1; j < temp.length; j++) {
                if (SortUtils.singleSort(temp[i].team_name, temp[j].team_name) == 1) {
                    obj = temp[i];
                    temp[i] = temp[j];
                    temp[j] = obj;
                }
            }
        }
        // Arrays.asList gives a fixed-size list backed by the sorted array; the caller only reads
        // it into the adapter.
        return Arrays.asList(temp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return to this screen sets the flag again, but only request code 1 with RESULT_OK
        // triggers a reload.
        isOnLine = true;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                initData();
            }
        }
    }

    @Override
    public void moreClick(int pos, View v) {
        showMore(pos, v);
    }

    /**
     * Builds two parallel lists, the visible labels and matching action keys, so the index the
     * dialog reports selects the key at the same index. Only permitted actions are added. A team
     * in state 3 offers just info and clear, so a state-3 team with all permissions has indexes 0
     * info and 1 clear.
     */
    public void showMore(final int pos, View view) {
        final TTDTeam team = adapter.getItem(pos);
        List<String> list = new ArrayList<>();
        final List<String> name_list = new ArrayList<>();

        list.add(getString(R.string.ttd_team_todo_info));
        name_list.add("info");

        if (team.state == 3){
            list.add(getString(R.string.ttd_toast_clear));
            name_list.add("clear");
        }else {
            if (CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_RENAME_TEAM)) {
                list.add(getString(R.string.ttd_toast_change_team_name));
                name_list.add("rename");
            }
            if (CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_DELETE_TEAM)) {
                list.add(getString(R.string.delete));
                name_list.add("del");
            }
            if (CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_SHARE_USER)) {
                list.add(getString(R.string.ttd_add_or_del_share_user));
                name_list.add("share_user");
            }
            if (CheckPermission.checkTeamTodo(PlateItem.PLATE_TEAM_TODO_SHARE_GROUP)) {
                list.add(getString(R.string.ttd_add_or_del_share_group));
                name_list.add("share_group");
            }
        }

        // Entries appear in this order: info first, then clear, or rename, delete, share users and
        // share groups as permissions allow.
        String[] items = (String[]) list.toArray(new String[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(TTDteamActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (name_list.get(which).equals("info")) {
                    teamTodoInfo(team);
                } else if (name_list.get(which).equals("rename")) {
                    // Rename, share users and share groups all need a non-zero team_id; delete and
                    // info do not.
                    if (team.team_id == 0) {
                        ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                    } else {
                        reNameTeamTodo(team);
                    }
                } else if (name_list.get(which).equals("del")) {
                    delTeamTodo(team);
                } else if (name_list.get(which).equals("share_user")) {
                    if (team.team_id == 0) {
                        ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                    } else {
                        addOrDelUser(team);
                    }
                }else if (name_list.get(which).equals("share_group")) {
                    if (team.team_id == 0) {
                        ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                    } else {
                        addOrDelGroup(team);
                    }
                }else if (name_list.get(which).equals("clear")) {
                    clearTeamTodo(team);
                }

                // The dialog is kept in the alertDialog field so this listener can close it after
                // running any action.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 团队todo信息
     *
     * @param team
     */
    private void teamTodoInfo(TTDTeam team) {
        BlDialog blDialog = new BlDialog(this);
        blDialog.showInfoDialog(team, new BlOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 添加 团队todo
     */
    private void addTeamTodo() {
        // Opens an input dialog with an empty starting value; the cancel listener does nothing,
        // and the confirm listener builds the new team.
        BlDialog blDialog = new BlDialog(this);
        blDialog.showInputDialog(getString(R.string.ttd_toast_add_share_team), getString(R.string.ttd_team_todo_name), "",
                getString(R.string.cancel), getString(R.string.sure), new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et_input = (EditText) blDialog.getDialogView().findViewById(R.id.et_input);
                        TTDTeam team = new TTDTeam();
                        team.team_name = et_input.getText().toString();
                        // An empty name shows a toast and stores nothing.
                        if (TextUtils.isEmpty(team.team_name)) {
                            ToastUtil.toast(getString(R.string.abo_toast_not_empty));
                        } else {
                            // A new team starts with flag 1, read set to 1, and the current user
                            // as owner, editor, creator and sole share_user, so the adapter draws
                            // it with the personal icon.
                            team.flag = 1;
                            team.username = Utils.getUsername();
                            team.read = 1;
                            team.edit_user = Utils.getUsername();
                            team.share_user = Utils.getUsername();
                            team.create_user = Utils.getUsername();
                            // The token is the creation time in milliseconds.
                            team.token = System.currentTimeMillis();

                            // The team is stored locally first and the sync is started afterwards.
                            // This call does not reload the list.
                            TTDDao.getInstance().addTeam(team);
                            TTDManager.getInstance().synTeamEdit();
                        }
                    }
                });
    }

    /**
     * 修改 团队todo的名字
     */
    private void reNameTeamTodo(final TTDTeam team) {
        BlDialog blDialog = new BlDialog(this);
        // The input starts with the current team name so the user edits it rather than retyping
        // it.
        blDialog.showInputDialog(getString(R.string.ttd_toast_change_team_name), getString(R.string.ttd_team_todo_name), team.team_name,
                getString(R.string.cancel), getString(R.string.sure), new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (team.team_id == 0) {
                            ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                        } else {
                            EditText et_input = (EditText) blDialog.getDialogView().findViewById(R.id.et_input);
                            // The new name is written into the team object before the empty check,
                            // then stored with flag 2 only when it is not empty.
                            team.team_name = et_input.getText().toString();
                            if (TextUtils.isEmpty(team.team_name)) {
                                ToastUtil.toast(getString(R.string.abo_toast_not_empty));
                            } else {
                                team.flag = 2;
                                TTDDao.getInstance().updateTeam(team);
                                TTDManager.getInstance().synTeamEdit();
                            }
                        }
                    }
                });
    }

    /**
     * 删除 团队todo
     */
    private void delTeamTodo(final TTDTeam team) {
        // Same 15-character title rule as the tap on a local team.
        String team_name = Utils.removeAllSpace(team.team_name);
        if (team_name.length() > 15) {
            team_name = team_name.substring(0, 15);
        }

        BlDialog blDialog = new BlDialog(this);
        blDialog.showConfirmDialog(team_name, getString(R.string.ttd_toast_del_team), getString(R.string.cancel),
                getString(R.string.sure), new BlOnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new BlOnClickListener() {
            @Override
            public void onClick(View v) {
                // A team with team_id 0 is removed from the local table by its row id and the list
                // reloads at once. Any other team is marked with flag 3, stored and handed to the
                // sync.
                if (team.team_id == 0) {
                    //从列表中直接删除
                    TTDDao.getInstance().delTeamForId("" + team.id);
                    initData();
                } else {
                    team.flag = 3;
                    TTDDao.getInstance().updateTeam(team);
                    TTDManager.getInstance().synTeamEdit();
                }
            }
        });
    }

    /**
     * 清除 团队todo
     */
    private void clearTeamTodo(final TTDTeam team) {
        // The clear path is reached from a row tap or the menu, and only for a team in state 3.
        String team_name = Utils.removeAllSpace(team.team_name);
        if (team_name.length() > 15) {
            team_name = team_name.substring(0, 15);
        }

        BlDialog blDialog = new BlDialog(this);
        blDialog.showConfirmDialog(team_name, getString(R.string.ttd_toast_clear_del_team), getString(R.string.cancel),
                getString(R.string.sure), new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing goes through TTDManager.setTeamReaded for this user and team_id
                        // and does not reload the list here.
                        TTDManager.getInstance().setTeamReaded(Utils.getUsername(),team.team_id);
                    }
                });
    }

    /**
     * 添加或删除共享用户
     */
    private void addOrDelUser(final TTDTeam team) {
        // Lists every known user except the team's creator, who is always kept in the share set
        // below, and entries with no username.
        final List<User> users = UserDAO.getInstance().getAllUsers();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (user.username == null || team.create_user.equals(user.username)) {
                // The index is stepped back after each removal so the item that slides into slot i
                // is checked too.
                users.remove(i);
                i--;
            }
        }

        // items and checkItems share their indexes with users, and the confirm handler relies on
        // that to map each ticked box back to a username.
        final String[] items = new String[users.size()];
        final boolean[] checkItems = new boolean[users.size()];
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            items[i] = user.nickname;

            // A user starts ticked when their username is one of the comma-separated share_user
            // entries. With share_user "u1,u2", u2 is ticked and u3 is not.
            if (team.share_user != null && user != null && user.username != null) {
                if (Arrays.asList(team.share_user.split(",")).contains(user.username)) {
                    checkItems[i] = true;
                } else {
                    checkItems[i] = false;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(TTDteamActivity.this);
        builder.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkItems[which] = true;
                } else {
                    checkItems[which] = false;
                }
            }
        });

        // The button labelled sure is the negative button and does the save; the one labelled
        // cancel is the positive button and does nothing.
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String user_set = "";
                for (int i = 0; i < users.size(); i++) {
                    User user = users.get(i);
                    if (checkItems[i]) {
                        user_set = Utils.addToSQL(user_set, user.username);
                    }
                }
                // The creator is appended after the ticked users, so the creator stays in
                // share_user even when every box is cleared.
                user_set = Utils.addToSQL(user_set, team.create_user);

                team.share_user = user_set;
                // flag 21 marks a change to the shared users before the team is stored and synced.
                team.flag = 21;
                TTDDao.getInstance().updateTeam(team);
                TTDManager.getInstance().synTeamEdit();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    /**
     * 添加或删除共享群组
     */
    private void addOrDelGroup(final TTDTeam team) {
        // Loads every group of the current user; each row shows the group nickname, but membership
        // is matched and saved by roomName.
        final List<Room> rooms = RoomDAO.getInstance().getAllGroups(Utils.getUsername());

        final String[] items = new String[rooms.size()];
        final boolean[] checkItems = new boolean[rooms.size()];
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            items[i] = room.nickname;

            // A group starts ticked when its roomName is one of the comma-separated share_group
            // entries.
            if (team.share_group != null && Arrays.asList(team.share_group.split(",")).contains(room.roomName)) {
                checkItems[i] = true;
            } else {
                checkItems[i] = false;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(TTDteamActivity.this);
        builder.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkItems[which] = true;
                } else {
                    checkItems[which] = false;
                }
            }
        });

        // As in addOrDelUser, the negative button carries the confirm label and stores the change.
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String group_set = "";
                for (int i = 0; i < rooms.size(); i++) {
                    Room room = rooms.get(i);
                    if (checkItems[i]) {
                        group_set = Utils.addToSQL(group_set, room.roomName);
                    }
                }

                // Unlike the user list, no owner is added here, so clearing every box leaves
                // share_group empty.
                team.share_group = group_set;
                // flag 22 marks a change to the shared groups.
                team.flag = 22;

                TTDDao.getInstance().updateTeam(team);
                TTDManager.getInstance().synTeamEdit();
            }
        });
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Runs on the main thread, so it can reload the adapter directly. Only
     * TTD_UPDATE_TEAMTODO_ACTION events are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)) {
            if (event.data != null) {

                System.out.println("---TTDteamActivity--event.data:" + event.data);

                // The payload is parsed as JSON for its ActionType and Sender fields.
                BlJSON d = new BlJSON(event.data);
                String action = d.getStr("ActionType");
                String sender = d.getStr("Sender");
                // Events sent by the current user raise no toast; events from others show the
                // sender's nickname with a message chosen by ActionType.
                if (!Utils.getUsername().equals(sender)) {
                    User user = UserDAO.getInstance().getUserByUsername(sender);
                    if (action.equals("AddTodo")) {
                        Toaster.show(user.nickname + "  " + getString(R.string.ttd_toast_add_one_todo));
                    } else if (action.equals("EditTodo")) {
                        Toaster.show(user.nickname + "  " + getString(R.string.ttd_toast_edit_one_todo));
                    } else if (action.equals("FinishTodo")) {
                        Toaster.show(user.nickname + "  " + getString(R.string.ttd_toast_finish_one_todo));
                    } else if (action.equals("DelTodo")) {
                        Toaster.show(user.nickname + "  " + getString(R.string.ttd_toast_del_one_todo));
                    }

                    if (action.equals("EditTeam")) {
                        Toaster.show(user.nickname + "  " + getString(R.string.ttd_toast_change_team_name));
                    }
                }
            }
            // The list reloads for every matching event, whether or not it carried data or came
            // from the current user.
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared before unregistering so no other screen treats this activity as the top one
        // after it is gone.
        isOnLine = false;
        EventBus.getDefault().unregister(this);
    }
}
