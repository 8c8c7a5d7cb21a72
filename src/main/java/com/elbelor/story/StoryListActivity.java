/*
 * Shows one user's stories in a vertical RecyclerView whose first row is a header with that user's
 * avatar and nickname. onCreate reads the username, chatName and position extras, builds the
 * action bar and the list, then loads the stories from StoryDAO and scrolls to mPosition. That
 * order matters because initData needs the adapter and layout manager that initView creates. The
 * owner gets add and search buttons; anyone else gets search plus a popup menu that leads to that
 * user's other pages after a permission check. Edits, deletes and inserts store the current scroll
 * place in mPosition, and a STORY_REFRESH_STORY event reruns initData so the reloaded list reopens
 * there.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.abo.AboListActivity;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserHappyActivity;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoryListActivity extends BaseActivity {
    private final String TAG = "StoryListActivity";
    private static final String ARG_LIST = "list";
    private RecyclerView mRecyclerView;
    /**
     * Adapter position to scroll to whenever initData runs. Row 0 is the header, so story i of
     * mList sits at row i + 1. The value comes from the position extra, from a date search, or
     * from scrollPosition just before an edit, insert or delete.
     */
    private int mPosition = 0;
    /**
     * Updated on every scroll to the first visible row, or to the adapter's item count when the
     * end is near, so a later refresh can return to that place.
     */
    private int scrollPosition = 0;
    private boolean isScrollTo = false;
    int inc = 0;
    private NineGridAdapter mAdapter;
    private NineGridAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener;
    private LinearLayoutManager mLayoutManager;
    private String username;
    private String chatName;
    private User user;
    /**
     * Holds the same list the adapter shows and is replaced by initData on each reload; the date
     * search walks it and reads story_time as a number.
     */
    private List<StoryItem> mList = new ArrayList<StoryItem>();
    private int firstVisibleItemPosition;
    private TextView titleView;
    private ImageButton back_btn;

    /**
     * Opens userName's story list at the top: no position extra is set, so mPosition falls back to
     * 0.
     */
    public static void startActivity(Context context, String userName) {
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra("username", userName);
        context.startActivity(intent);
    }

    /**
     * Like the two-argument form, but position is an adapter position, header counted, that
     * initData scrolls to; above 10 it also gets a delayed smooth scroll.
     */
    public static void startActivity(Context context, int position, String userName) {
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra("username", userName);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * The cast needs a List implementation that is Serializable, such as ArrayList, or it throws
     * ClassCastException before the activity starts.
     */
    public static void startActivity(Context context, List<StoryItem> list) {
        Intent intent = new Intent(context, StoryListActivity.class);
        intent.putExtra(ARG_LIST, (Serializable) list);
        // The screen loads the stories of the "username" extra: the list's owner, or the user's
        // own stories for an empty list.
        intent.putExtra("username", list.isEmpty() ? Utils.getUsername() : list.get(0).username);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // username must be present, since it is compared with the signed-in user right below and
        // again in initActionBar.
        username = getIntent().getStringExtra("username");
        chatName = getIntent().getStringExtra("chatName");
        mPosition = getIntent().getIntExtra("position",0);
        if(mPosition>0){
            isScrollTo = true;
        }else{
            isScrollTo = false;
        }
        // For another user a server fetch of their gallery is started. initData reads only the
        // local StoryDAO, so stories that arrive later show once a STORY_REFRESH_STORY event
        // reloads the list.
        if(!username.equals(Utils.getUsername())){
            StoryManager.getInstance().getGalleryFromServer(username);
        }
        // initView must run before initData, which uses mAdapter, mRecyclerView and the content
        // view that initView sets up.
        initActionBar();
        initView();
        initData();
    }

    /**
     * Wires the custom action bar view: back finishes through ActivityManager, and the two right
     * buttons change role depending on whether the stories belong to the signed-in user.
     */
    private void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        back_btn = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.main_story_my_story));
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();
            }
        });
        ImageButton right_btn1 = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn1);
        ImageButton right_btn2 = (ImageButton)actionBar.getCustomView().findViewById(R.id.right_btn2);
        right_btn1.setVisibility(View.VISIBLE);
        right_btn2.setVisibility(View.VISIBLE);

        // Owner case: right_btn1 adds a story and right_btn2 opens the search choice. Anyone else
        // gets the page menu on right_btn1 instead of the add button.
        if(username.equals(Utils.getUsername())){
            right_btn1.setBackground(getResources().getDrawable(R.drawable.icon_add));
            right_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditStoryActivity.startActivity(StoryListActivity.this, 0 ,  1);
                }
            });
            right_btn2.setBackground(getResources().getDrawable(R.drawable.search_icon));
            right_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPickerDialog();

                }
            });

        }else {
            right_btn2.setBackground(getResources().getDrawable(R.drawable.search_icon));
            right_btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPickerDialog();
                }
            });
            // For another user's stories, right_btn1 opens a popup listing that user's pages,
            // built anew on each tap.
            right_btn1.setBackground(getResources().getDrawable(R.drawable.icon_menu));
            right_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(StoryListActivity.this, v);
                    popupMenu.inflate(R.menu.abo_nav_menu);
                    MenuItem Item_happy = popupMenu.getMenu().findItem(R.id.abo_menu_happy);
                    MenuItem Item_story = popupMenu.getMenu().findItem(R.id.abo_menu_story);
                    MenuItem Item_goal = popupMenu.getMenu().findItem(R.id.abo_menu_goal);
                    MenuItem Item_story_note = popupMenu.getMenu().findItem(R.id.abo_menu_story_note);
                    MenuItem Item_strategy = popupMenu.getMenu().findItem(R.id.abo_menu_strategy);
                    MenuItem Item_abo = popupMenu.getMenu().findItem(R.id.abo_menu_abo);
                    MenuItem Item_result = popupMenu.getMenu().findItem(R.id.abo_menu_result);
                    MenuItem Item_todo = popupMenu.getMenu().findItem(R.id.abo_menu_todo);
                    MenuItem Item_wisdom = popupMenu.getMenu().findItem(R.id.abo_menu_wisdom);
                    Item_happy.setIcon(R.drawable.icon_happy);
                    Item_happy.setTitle(R.string.abo_happy_happy_ratio);
                    // The story entry stays visible but disabled, as this screen already shows the
                    // stories.
                    Item_story.setEnabled(false);
                    Item_story.setVisible(true);
                    // PopupMenu hides item icons by default. This reaches its private mPopup
                    // helper by reflection and calls setForceShowIcon(true). If the field or
                    // method isn't found, the exception is printed and the menu still shows, only
                    // without icons.
                    try {
                        for (Field declaredField : popupMenu.getClass().getDeclaredFields()) {
                            if ("mPopup".equals(declaredField.getName())) {
                                Field field = declaredField;
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popupMenu);
                                Class<?> clazz = Class.forName(menuPopupHelper.getClass().getName());
                                Method method = clazz.getMethod("setForceShowIcon", Boolean.TYPE);
                                method.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    }catch (Exception e){e.printStackTrace();}


                    // Each handled item returns true, also when access is refused and only a toast
                    // is shown; ids not listed return false, reporting the click as not handled.
                    popupMenu.setOnMenuItemClickListener(item -> {
                        int id = item.getItemId();
                        // In this branch username never equals the signed-in user, so for every
                        // item below only CheckPermission.checkCanSee, given chatName, username
                        // and the page name, decides whether the page opens.
                        if (id == R.id.abo_menu_happy) {
                            System.out.println("------点击Happy----------");
                            //判断是否有进入的权限
                            if(!CheckPermission.checkCanSee(chatName,username,"happy")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_happy);
                                return true;
                            }
                            // The happy page has its own activity; every other page opens
                            // AboListActivity.
                            Intent intent = new Intent(StoryListActivity.this, UserHappyActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_story) {
                            System.out.println("------点击Story----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"story")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_story);
                                return true;
                            }
                            // Starts a fresh list at the top, since the two-argument startActivity
                            // sets no position extra.
                            StoryListActivity.startActivity(StoryListActivity.this, username);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_story_note) {
                            System.out.println("------点击StoryNote----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"story_note")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_story_note);
                                return true;
                            }
                            // This and the following branches differ only in the permission name,
                            // the toast text and the plate constant passed to AboListActivity with
                            // chatName and username.
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_STORY_NOTE);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_goal) {
                            System.out.println("------点击Goal----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"goal")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_goal);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_GOAL);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_strategy) {
                            System.out.println("------点击Strategy----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"strategy")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_strategy);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_STRATEGY);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_abo) {
                            System.out.println("------点击ABO12----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"abo12")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_abo12);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_ABO12);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_result) {
                            System.out.println("------点击Result----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"result")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_result);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_RESULTS);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_todo) {
                            System.out.println("------点击Todo----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"todo")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_todo);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_TODO);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else if (id == R.id.abo_menu_wisdom) {
                            System.out.println("------点击Wisdom----------");
                            //判断是否有进入的权限
                            if(!username.equals(Utils.getUsername())&&!CheckPermission.checkCanSee(chatName,username,"wisdom")){
                                Toaster.show(R.string.chat_restricted_permissions_view_user_wisdom);
                                return true;
                            }
                            Intent intent = new Intent(StoryListActivity.this, AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_WISDOM);
                            StoryListActivity.this.startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;

                        } else {
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
    }

    }

    /**
     * Offers two searches, and the array order matters: which 0 runs the date search and which 1
     * the text search.
     */
    private void showPickerDialog() {
        String[] cars = new String[] {
                getResources().getString(R.string.story_search_for_date),
                getResources().getString(R.string.story_search_for_content)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialogTheme);
        builder.setItems(cars, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0){
                    searchForDate();
                }if(which == 1){
                    searchForContent();
                }

            }
        });
        builder.show();
    }



    /**
     * Sets the content view, builds the list with its scroll tracking and click callbacks, and
     * adds the header with the user's avatar and nickname.
     */
    private void initView() {
        setContentView(R.layout.story_brower_activity);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_story_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                scrollPosition = firstVisibleItemPosition;
                // Near the end, with fewer than three rows beyond the last visible one, the
                // remembered place becomes the item count. With 20 items and row 18 last visible,
                // 20 - 18 = 2, so scrollPosition is 20 and a refresh returns to the bottom.
                if(mAdapter.getItemCount() - lastVisibleItemPosition < 3){
                    scrollPosition = mAdapter.getItemCount();
                }
            }
        });
        // mAdapter is created after the scroll listener is attached; the listener reads it only
        // when a scroll happens, by which time it is set.
        mAdapter = new NineGridAdapter(this);
        mAdapter.setOnItemClickListener(new NineGridAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) { }
            @Override
            public void onShareClick(int story_id ) {

            }

            @Override
            public void onDelClick(int story_id ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StoryListActivity.this);
                String sure = getResources().getString(R.string.sure);
                String cancel = getResources().getString(R.string.cancel);
                String message = getResources().getString(R.string.story_info_sure_del);
                builder.setMessage(message);
                //设置正面按钮
                builder.setPositiveButton(sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the id is handed to StoryManager; this screen doesn't change mList
                        // here, and the list is rebuilt only when initData runs.
                        StoryManager.getInstance().delStoryFromWeb(story_id );
                        // Saving the scroll place means that when a STORY_REFRESH_STORY event
                        // reloads the list, initData scrolls back to where the user was rather
                        // than to the top.
                        mPosition = scrollPosition;
                    }
                });
                //设置反面按钮
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
            }

            @Override
            public void onEditClick(int story_id) {
                // The editor gets the story id and 2, while the add button passes 0 and 1 and
                // insert passes a time and 3. mPosition is saved for the reload, as with delete.
                EditStoryActivity.startActivity(StoryListActivity.this, story_id,  2);
                mPosition = scrollPosition;
            }

            @Override
            public void onInsertClick(String story_time ) {
                EditStoryActivity.startActivity(StoryListActivity.this, story_time,  3);
                mPosition = scrollPosition;
            }
        });


        // The user record for username is read from UserDAO for the header; initData reads it
        // again on each reload.
        user = UserDAO.getInstance().getUserByUsername(username);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.story_item_head, null);
        ImageView imageView = (ImageView)headerView.findViewById(R.id.story_list_head);
        // The URL is the server image base plus user.avatar. The default avatar shows while
        // loading and on error, RGB_565 uses two bytes per pixel instead of four, a 10 percent
        // thumbnail shows first, and DiskCacheStrategy.ALL keeps both source and cropped result on
        // disk.
        Glide.with(this)
                .load(Utils.getServerImagesUrl() + user.avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(0.1f)
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        TextView nickname=(TextView)headerView.findViewById(R.id.story_list_name);
        nickname.setText(user.nickname);
        // The header takes adapter position 0, which is why every story index is shifted by one
        // when scrolling.
        mAdapter.addHeaderView(headerView);
    }

    /**
     * Reloads the stories from StoryDAO into mList and the adapter, reattaches the adapter and
     * scrolls to mPosition. It runs at startup and on each refresh event.
     */
    private void initData() {
        user = UserDAO.getInstance().getUserByUsername(username);
        List<StoryItem> list = StoryDAO.getInstance().getAllStory(username);
        mList = list;
        mAdapter.setList(list);
        mRecyclerView.setAdapter(mAdapter);
        // Both branches jump to mPosition at once; beyond row 10 a smooth scroll to the same row
        // is also posted to the main looper to run 500 ms later.
        if(mPosition<=10){
            mRecyclerView.scrollToPosition(mPosition);
        }else{
            mRecyclerView.scrollToPosition(mPosition);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> mRecyclerView.smoothScrollToPosition(mPosition),500);
        }
    }

    /**
     * Opens a date picker that starts at today (yyyyMMdd) and scrolls to the story nearest the
     * picked value. story_time is parsed as a long. The bounds logic relies on mList holding
     * positive times first in descending order, then negative times, also descending, since it
     * takes the first and last of each run as upper and lower bounds.
     */
    private void searchForDate() {
        String date = DateUtil.now("yyyyMMdd");
        TimePickerSearch timePicker = new TimePickerSearch(context,  date ,new TimePickerSearch.TimePickerCallback() {
            @Override
            public void setDate(String stringDate) {
                // A picked value without a minus sign is matched against the positive times, one
                // with a minus sign against the negative ones.
                if(!stringDate.contains("-")){ //正数时间
                    long first = 0;
                    long last = 0;
                    int firstPosition = 0;
                    int lastPosition = 0;
                    for(int i=0; i<mList.size();i++ ){
                        StoryItem item = mList.get(i);
                        long temp = Long.parseLong(item.story_time);
                        // The scan stops at the first time that is zero or negative. first and
                        // firstPosition end up as the leading positive story, and last and
                        // lastPosition as the final positive story before that point.
                        if(temp<=0)break;
                        if(first==0) {
                            first = temp;
                            firstPosition = i;
                        }
                        last = temp;
                        lastPosition = i;
                    }
                    // The picked yyyyMMdd string gets 595959 appended before comparing, so a
                    // picked value D becomes the number D595959.
                    long search = Long.parseLong(stringDate +"595959");
                    // Inside the range, the loop looks for the adjacent pair of stories that
                    // brackets search.
                    if(search <= first && search >= last ){
                        for(int i=firstPosition; i<=lastPosition;i++){
                            int index = i + 1;
                            // On the last positive story index stays i, so the pair compares a
                            // story with itself and can't match.
                            if(i==lastPosition) index = i;
                            StoryItem item = mList.get(i);
                            StoryItem item1 = mList.get(index);
                            long first_time = Long.parseLong(item.story_time);
                            long last_time = Long.parseLong(item1.story_time);
                            // Both comparisons are strict, so a search equal to a story's time
                            // matches no pair and leaves mPosition unchanged. Example: times 300,
                            // 200, 100 and search 250 match at i = 0, giving index 1 and mPosition
                            // 2, the row of the story at 200.
                            if(search<first_time && search>last_time){
                                // index is the story's place in mList; the header row comes
                                // first in the adapter.
                                mPosition = index + 1;
                                break;
                            }
                        }
                    }else{
                        // Outside the range, a search newer than the newest positive story goes to
                        // its row, and one older than the oldest goes to the last positive story's
                        // row. With no positive stories both bounds are 0, so a positive search
                        // lands on row 1.
                        if(search > first) mPosition = firstPosition + 1;
                        if(search < last) mPosition = lastPosition + 1;
                    }

                }else{ //负数时间
                    long first = 0;
                    long last = 0;
                    int firstPosition = 0;
                    int lastPosition = 0;
                    // Unlike the positive scan, this loop goes through the whole list and keeps
                    // only negative times, so first is the first negative story and last the final
                    // one.
                    for(int i=0; i<mList.size();i++ ){
                        StoryItem item = mList.get(i);
                        long temp = Long.parseLong(item.story_time);
                        if(temp<0){
                            if(first==0) {
                                first = temp;
                                firstPosition = i;
                            }
                            last = temp;
                            lastPosition = i;
                        }
                    }
                    // A negative pick gets 000000 appended instead, so -D becomes the number
                    // -D000000.
                    long search = Long.parseLong(stringDate +"000000");
                    if(search <= first && search >= last ){
                        // Walks backwards from the last negative story, pairing story i with the
                        // one before it. i stays above firstPosition, so index is always i - 1.
                        for(int i=lastPosition; i>firstPosition;i--){
                            int index = i - 1;
                            if(i==firstPosition) index = i;
                            StoryItem item = mList.get(i);
                            StoryItem item1 = mList.get(index);
                            long first_time = Long.parseLong(item.story_time);
                            long last_time = Long.parseLong(item1.story_time);
                            // Example with only negative times -100, -200, -300 at indexes 0 to 2
                            // and search -250: at i = 2 the pair is -300 and -200, -250 lies
                            // between them, so index is 1 and mPosition 2, the row of -200.
                            if(search >first_time && search<last_time ){
                                mPosition = index + 1;
                                break;
                            }
                        }
                    }else{
                        // Outside the range the same rule as for positive times applies, using the
                        // bounds of the negative run.
                        if(search > first) mPosition = firstPosition + 1;
                        if(search < last) mPosition = lastPosition + 1;
                    }

                }
                // Offset 0 puts the chosen row at the top of the list. The row stays in mPosition,
                // so a later reload reopens there too.
                mLayoutManager.scrollToPositionWithOffset(mPosition, 0);
            }
        });
        timePicker.show();
    }

    /**
     * Asks for a text, asks StoryDAO for the index of a matching story of username and scrolls
     * there; -1 means no match.
     */
    private void searchForContent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialogTheme);
        builder.setTitle(R.string.abo_search_title); /**设置对话框标题*/
        final EditText input = new EditText(this);
        String example = getString(R.string.abo_case_sensitive);
        input.setHint(example);
        builder.setView(input);
        builder.setPositiveButton(R.string.abo_menu_search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String matchText = input.getText().toString();
                // An empty entry only shows a toast; the dialog still closes, because AlertDialog
                // buttons dismiss it after their listener runs.
                if(matchText.isEmpty()){
                    Toaster.show(R.string.abo_toast_not_empty);
                    return;
                }
                int position = StoryDAO.getInstance().findStoryPosition(username,matchText);
                if(position == -1 ) {
                    Toaster.show(R.string.abo_not_found);
                }else{
                    // position counts stories only; the header row comes first in the adapter.
                    mLayoutManager.scrollToPositionWithOffset(position + 1, 0);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.create().show();
    }

    /**
     * EventBus delivers this on the main thread, so initData can touch the RecyclerView directly;
     * any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if(event.action.equals(Const.STORY_REFRESH_STORY)){
            initData();
        }
    }

    /**
     * Pairs with the register call in onCreate. Without it the bus would keep a reference to this
     * finished activity and still call onMessageEvent.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
