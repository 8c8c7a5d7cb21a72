package com.elbelor.TeamTodo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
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

/**
 * 团队待办列表
 */
public class TTDtodoActivity extends BaseActivity implements TTDtodoAdapter.CallBack {

    /**
     * username defaults to the logged-in user when the intent has none; del_abo_id starts as an
     * empty string.
     */
    private String username,del_abo_id = "";
    /**
     * team_id is read with a default of 0, and a value of 0 skips marking the team read and
     * opening it in onCreate.
     */
    private int team_id;
    /**
     * Set only in initData; showMore reads its roleid, so the menu needs initData to have run
     * first.
     */
    private User mUser;
    private ListView listView;
    private List<TTDTodo> todos;
    private TTDTeam mTeam;
    private TextView titleView, numView;
    public static boolean isOnLine;
    private CheckBox cb_check_all;
    private LinearLayout editLayout;
    private AlertDialog alertDialog;
    
    private RecyclerView recyclerView;
    private TTDtodoAdapter adapter;
    private LinearLayoutManager layoutManager;


    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so that events raised by the calls below reach onMessageEvent;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        username = getIntent().getStringExtra("username");
        team_id = getIntent().getIntExtra("team_id", 0);
        
        // 假如为空，则把username 指向当前登录的用户
        if (TextUtils.isEmpty(username)) {
            username = Utils.getUsername();
        }

        isOnLine = true;
        
       // The action bar views come first because initData writes to titleView and numView, and
       // initView sets the content view and creates the adapter that initData fills.
       initBarView();
       initView();
       if(team_id != 0){
           TTDDao.getInstance().setTeamRead(team_id, 1);
           TTDManager.getInstance().openTeam(Utils.getUsername(), team_id);
       }
       
       // Nothing is put in the list here; rows appear when initData runs on a later event or call.
       TTDManager.getInstance().getTodosForTeamId(team_id);
        
    }
    
    //标题栏显示
    private void initBarView() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // All bar widgets come from the action bar's custom view, so the block is skipped when
            // there is no action bar.
            titleView = actionBar.getCustomView().findViewById(R.id.title);
            titleView.setText(R.string.ttd_todo_list);
            
            numView = actionBar.getCustomView().findViewById(R.id.left_tv);
            numView.setVisibility(View.VISIBLE);

            ImageButton freshBtn = actionBar.getCustomView().findViewById(R.id.left_btn1);
            freshBtn.setVisibility(View.VISIBLE);
            freshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The left button closes this screen through ActivityManager.finishActivity
                    // instead of reloading.
                    ActivityManager.getInstance().finishActivity();
                }
            });
            
            ImageButton addBtn = actionBar.getCustomView().findViewById(R.id.right_btn1);
            addBtn.setBackground(getResources().getDrawable(R.drawable.icon_add));
            
            // Only the logged-in user's own list gets the add button; for another user's list it
            // is hidden.
            if(username.equals(Utils.getUsername())){
                addBtn.setVisibility(View.VISIBLE);
            } else {
                addBtn.setVisibility(View.GONE);
            }
            
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // cancelClick leaves check-box mode and reloads the list before NewTTDActivity
                    // starts with request code 0, which onActivityResult does not reload on.
                    cancelClick();
                    Intent intent = new Intent();
                    intent.putExtra("username", username);
                    intent.putExtra("team_id", team_id);
                    intent.setClass(TTDtodoActivity.this, NewTTDActivity.class);
                    startActivityForResult(intent, 0);
                }
            });
            
            ImageButton searchBtn = actionBar.getCustomView().findViewById(R.id.right_btn2);
            searchBtn.setBackground(getResources().getDrawable(R.drawable.search_icon));
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchForContent();
                }
            });
        }
    }
    
    /** 右上角搜索弹窗 */
    private void searchForContent() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.abo_search_title);
        
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.abo_case_sensitive));  //区分大小写
        builder.setView(input);
        
        builder.setPositiveButton(R.string.abo_menu_search, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String content = input.getText().toString();
                
                // An empty query shows a toast and returns, so the position lookup is not run.
                if(content.isEmpty()){
                    Toaster.show(R.string.abo_toast_not_empty);
                    return;
                }
                
                int pos = TTDDao.getInstance().findItemPosition(username, team_id, content);
                if(pos == -1){
                    Toaster.show(R.string.abo_not_found);
                }else{
                    layoutManager.scrollToPositionWithOffset(pos, 0);
                }
                
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
    

    private void initView() {
        setContentView(R.layout.ttd_acti_todo);
        recyclerView = findViewById(R.id.recyclerView);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        // The adapter receives its own anonymous CallBack, which forwards to the same showMore and
        // handleItemClick as the activity's interface methods.
        adapter = new TTDtodoAdapter(this,new TTDtodoAdapter.CallBack() {
                @Override
                public void moreClick(int pos, View view) {
                    showMore(pos, view);
                }

                @Override
                public void onItemClick(int position, TTDTodo item) {
                    handleItemClick(position,item);
                }
        });
        
        recyclerView.setAdapter(adapter);
        
        editLayout = findViewById(R.id.editLayout);
        cb_check_all = findViewById(R.id.check_all);
    }

    private void handleItemClick(int position, TTDTodo todo) {
        // cancelClick runs first, so the list is reloaded and check boxes are hidden before any
        // dialog or screen opens.
        cancelClick();
        
        // State 1 asks for confirmation before opening the editor, state 3 offers clearing, and
        // any other state opens NewTTDActivity at once with request code 1.
        if(todo.state == 1){
            finish(todo);
        }else if(todo.state == 3){
            clearTodo(todo);
        }else {
            Intent intent = new Intent();
            intent.putExtra("id", todo.id);
            intent.putExtra("todo_id", todo.todo_id);
            intent.setClass(getApplicationContext(), NewTTDActivity.class);
            startActivityForResult(intent, 1);
            // Set false while the editor is open; onActivityResult sets it back to true.
            isOnLine = false;
        }
    }

    private void initData() {
        mUser = UserDAO.getInstance().getUserByUsername(username);
        mTeam = TTDDao.getInstance().getTeamForTeamId(team_id);
        // The title switches to the team's stored name, so an EditTeam event that leads here shows
        // the new name.
        titleView.setText(mTeam.team_name);
        List<TTDTodo> todos = TTDDao.getInstance().getAllTodos(username, team_id);
        if (todos.size() > 0) {
            numView.setVisibility(View.VISIBLE);
            numView.setText("[ " + todos.size() + " ]");
        } else {
            numView.setVisibility(View.GONE);
        }
        
        adapter.setData(todos);
    }
    /**
     * 全选或者全不选
     */
    private void updateCheck(boolean f) {
        
        // Items are gathered into a new list because setData clears the adapter's own list before
        // copying from its argument.
        List<TTDTodo> items = new ArrayList<>();

        for (int i = 0; i < adapter.getItemCount(); i++) {
            TTDTodo item = (TTDTodo) adapter.getItem(i);
            if (item != null) {
                item.checked = f;
                items.add(item);
            }
        } 
        adapter.setData(items);
    }

    private void cancelClick() {
        cb_check_all.setChecked(false);
        editLayout.setVisibility(View.GONE);
        adapter.setShowCB(false);
        initData();
    }


    /**
     * Exchange sort: each slot i is compared with every later slot j and the two swap when
     * SortUtils.singleSort on their contents returns 1, which costs n(n-1)/2 comparisons, 10 for 5
     * items.
     */
    public List<TTDTodo> listSort(List<TTDTodo> list) {
        TTDTodo[] stuArray = list.toArray(new TTDTodo[list.size()]);
        
        for (int i = 0; i < stuArray.length - 1; i++) {
            for (int j = i + 1; j < stuArray.length; j++) {
                int j1 = SortUtils.singleSort(stuArray[i].content, stuArray[j].content);
                if (j1 == 1) {
                    TTDTodo item = stuArray[i];
                    stuArray[i] = stuArray[j];
                    stuArray[j] = item;
                }
            }
        } 
        // Arrays.asList returns a fixed-size list backed by the sorted array.
        return Arrays.asList(stuArray);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset on any result, including cancellation, since leaving the editor returns to the
        // list.
        isOnLine = true;
        
        // Only a successful edit launched with request code 1, from a row tap or finish, reloads
        // here.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            initData();
        }
    }
    
    /**
     * Reports true if either the Wi-Fi or the mobile network info is in the CONNECTED state.
     */
    private boolean isNetworkAvailable(){
        ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi.getState() == NetworkInfo.State.CONNECTED || gprs.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void moreClick(int pos, View view) {
        showMore(pos,view);
    }

    @Override
    public void onItemClick(int position, TTDTodo todo) {
        handleItemClick(position,todo);
    }
    
    public void showMore(final int pos, View view) {
        TTDTodo ttdTodoItem = (TTDTodo) adapter.getItem(pos);
        String[] ss = null;
        // Labels and action keys are built in parallel, so the dialog's index `which` maps to an
        // action by key whatever options are present.
        List<String> list = new ArrayList<>();
        final List<String> name_list = new ArrayList<>();
        
        list.add(getString(R.string.ttd_team_todo_info));
        name_list.add("info");
        
        // A state 3 item offers info and clear; any other item offers finish unless its state is
        // 1, and delete when the current user created it or mUser.roleid is 10.
        if(ttdTodoItem.state == 3){
            if (ttdTodoItem.state != 1) {
                list.add(getString(R.string.ttd_toast_clear));
                name_list.add("clear");
            }
        }else {
            if (ttdTodoItem.state != 1) {
                list.add(getString(R.string.ttd_toast_completed));
                name_list.add("finish");
            }

            if (Utils.getUsername().equals(ttdTodoItem.create_user) || mUser.roleid == 10) {
                list.add(getString(R.string.delete));
                name_list.add("del");
            }
        }
        
        ss = list.toArray(new String[list.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(TTDtodoActivity.this);
        builder.setItems(ss,new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(name_list.get(which).equals("info")){
                    todoInfo(ttdTodoItem);
                }else if (name_list.get(which).equals("finish")) {
                    if(ttdTodoItem.todo_id == 0){
                        ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                    }else {
                        finishTodo(ttdTodoItem);
                    }
                }else if (name_list.get(which).equals("del")) {
                    delTodo(ttdTodoItem);
                }else if (name_list.get(which).equals("clear")) {
                    clearTodo(ttdTodoItem);
                }
                // The same alertDialog field is dismissed after any choice; it holds the dialog
                // created just below.
                alertDialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void todoInfo(TTDTodo item){
        BlDialog blDialog = new BlDialog(this);
        blDialog.showInfoDialog(item, new BlOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    private void finishTodo(final TTDTodo todo){
        String content = Utils.removeAllSpace(todo.content);
        // The dialog title is the content with tabs and carriage returns removed, cut to 15
        // characters, so 20 characters of content shows its first 15.
        String name = content.length() > 15 ? content.substring(0,15) : content;
        BlDialog blDialog = new BlDialog(TTDtodoActivity.this);
        blDialog.showConfirmDialog(
                name,
                getString(R.string.ttd_toast_confirm_finish),
                getString(R.string.cancel),
                getString(R.string.sure),
                new BlOnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }                                                                                                                        }, new BlOnClickListener() {
                            @Override
                    public void onClick(View v) {
                        if(todo.todo_id == 0){
                            ToastUtil.toast(getString(R.string.ttd_toast_data_not_syn));
                        }else {
                            todo.state = 1;
                            todo.flag = 6;
                            TTDDao.getInstance().updateTodo(todo);
                            TTDManager.getInstance().synTodoEdit();
                        }
                    }
                });
    }
    
    private void delTodo(final TTDTodo todo){
        String content = Utils.removeAllSpace(todo.content);
        String name = content.length() > 15 ? content.substring(0,15) : content;
        BlDialog blDialog = new BlDialog(TTDtodoActivity.this);
        blDialog.showConfirmDialog(
                name,
                getString(R.string.ttd_toast_del_todo),
                getString(R.string.cancel),
                getString(R.string.sure),
                new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new BlOnClickListener() {
                     @Override
                        public void onClick(View v) {
                        if(todo.todo_id == 0){
                            TTDDao.getInstance().delTodoForId(todo.id+"");
                            initData();
                        }else {
                            todo.flag = 3;
                            TTDDao.getInstance().updateTodo(todo);
                            TTDManager.getInstance().synTodoEdit();
                        }
                    }
                });
    }
    
    private void clearTodo(final TTDTodo todo){
        String content = Utils.removeAllSpace(todo.content);
        String name = content.length() > 15 ? content.substring(0,15) : content;
        BlDialog blDialog = new BlDialog(TTDtodoActivity.this);
        blDialog.showConfirmDialog(
                name,
                getString(R.string.ttd_toast_clear_del_team),
                getString(R.string.cancel),
                getString(R.string.sure),
                new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TTDManager.getInstance().setTodoReaded(Utils.getUsername(), todo.todo_id);
                    }
                });
    }

    private void finish(final TTDTodo item){
        String name = Utils.removeAllSpace(item.content);
        String content = name.length() > 15 ? name.substring(0,15) : name;
        BlDialog blDialog = new BlDialog(TTDtodoActivity.this);

        // Confirming a completed item (state 1) opens it in the editor with request code 1, the
        // same path as tapping an active row.
        blDialog.showConfirmDialog(
                content,
                getString(R.string.ttd_toast_completed),
                getString(R.string.cancel),
                getString(R.string.sure),
                new BlOnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("id", item.id);
                        intent.putExtra("todo_id", item.todo_id);
                        intent.setClass(getApplicationContext(), NewTTDActivity.class);
                        startActivityForResult(intent, 1);
                        isOnLine = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate, and isOnLine goes false as the
        // screen closes.
        isOnLine = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 用 event 来传递消息
     *
     * @param event EventBus 中的信息传递者
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event.action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)) {
            if(event.data != null){
                BlJSON blJSON = new BlJSON(event.data);
                String type = blJSON.getStr("ActionType");
                String sender = blJSON.getStr("Sender");
                
                if(!Utils.getUsername().equals(sender)){
                    User mSender = UserDAO.getInstance().getUserByUsername(sender);
                    if(type.equals("AddTodo")){
                        Toaster.show(mSender.nickname + "  " + getString(R.string.ttd_toast_add_one_todo));
                    }else if (type.equals("EditTodo")) {
                        Toaster.show(mSender.nickname + "  " + getString(R.string.ttd_toast_edit_one_todo));
                    }else if (type.equals("FinishTodo")){
                        Toaster.show(mSender.nickname + "  " + getString(R.string.ttd_toast_finish_one_todo));
                    }else if (type.equals("DelTodo")){
                        Toaster.show(mSender.nickname + "  " + getString(R.string.ttd_toast_del_one_todo));
                    }
                    
                    if(type.equals("EditTeam")){
                        Toaster.show(mSender.nickname + "  " + getString(R.string.ttd_toast_change_team_name));
                    }
                }
            }            

            initData();
        }
        if (event.action.equals(Const.TTD_TODO_GET_TODOS_FOR_TEAMID)) {
            initData();
        }
    }
}
