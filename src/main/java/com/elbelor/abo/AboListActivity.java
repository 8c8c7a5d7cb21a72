/*
 * Shows one user's rows of one plate as a paged list: AboDAO pages are read on background threads,
 * and the results are applied on the main thread through handler. loadFirstPage, loadNextPage and
 * refreshData share isLoading, hasMoreData, totalItems and loadGeneration. A reload raises the
 * generation, and every page callback drops its result unless its generation is still the latest.
 * A long press by the owner opens an edit mode where checked rows are deleted or moved to the
 * results plate, after which AboManager syncs the plate. The action bar adds search, an add button
 * and a permission-checked menu to the user's other plates, and EventBus events reload the list or
 * refresh the count.
 */
package com.elbelor.abo;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.elbelor.bljson.BlJSON;
import com.elbelor.happy.HappyActivity;
import com.elbelor.main.BaseActivity;
import com.elbelor.story.StoryListActivity;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.user.UserHappyActivity;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboListActivity extends BaseActivity {
    private static final String TAG = "AboListActivity";
    private TextView titleView;
    /**
     * Holds the total-count label from the action bar's custom view. It stays null when there is
     * no action bar, which is why updateCountDisplay checks it first.
     */
    private TextView numView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AboRecyclerAdapter adapter;
    /**
     * The bar with check-all, finish, remove and cancel controls. It is visible only while the
     * list is in edit mode.
     */
    private LinearLayout editLayout;
    private TextView tv_finish,tv_remove,tv_cancel;
    private CheckBox check_all;
    /**
     * Only passed on to CheckPermission.checkCanSee and to the intents for other screens; nothing
     * in this class reads it otherwise.
     */
    private String chatName;
    /**
     * The owner of the listed rows. Comparing it with Utils.getUsername() decides whether the
     * viewer is the owner (edit mode, add button, own happy screen) or another user (avatar,
     * permission checks).
     */
    private String username="";
    /**
     * Selects which list is shown. It also picks the title, whether the finish button appears and
     * which menu entry is disabled.
     */
    private String plate="";
    /**
     * This is the number of pages already loaded; the next page starts at the number of rows in
     * the adapter.
     */
    private int currentPage = 1;
    /**
     * The number of rows per request. Any page shorter than this marks the end of the data.
     */
    private int pageSize = 20;
    /**
     * The row count from AboDAO.getTotalItems for this plate and user. The count label shows this
     * number, not the number of rows loaded so far.
     */
    private int totalItems = 0;
    /**
     * True from the start of a request until its result or failure is applied on the main thread.
     * While set, the scroll listener cannot start another page.
     */
    private boolean isLoading = false;
    /**
     * This counts reloads; a page result requested before the latest reload is dropped.
     */
    private int loadGeneration = 0;
    /**
     * Cleared when a page comes back short or empty, or when the loaded rows reach totalItems.
     * Only loadFirstPage and refreshData set it true again.
     */
    private boolean hasMoreData = true;
    /**
     * Both positions are refreshed on every scroll callback.
     */
    private int firstVisiblePosition = 0;
    private int lastVisibleItemPosition = 0;
    /**
     * -1 means no position is recorded. deleteItems and finishItems store the first checked row's
     * index only while it is still -1, and resetOperationRecord sets it back.
     */
    private int lastOperationPosition = -1;
    /**
     * Bound to the main looper, so runnables posted from the loader threads touch views on the UI
     * thread. onDestroy empties its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the first load lets events posted while that load runs still reach
        // onMessageEvent. onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.abo_list_activity);
        // username and plate are later dereferenced with equals, so the starting intent must
        // supply both extras or those calls throw.
        chatName = getIntent().getStringExtra("chatName");
        username = getIntent().getStringExtra("username");
        plate = getIntent().getStringExtra("plate");

        // initBarView runs first so numView exists when the first result calls updateCountDisplay,
        // and initRecyclerView creates the adapter before the loaders use it.
        initBarView();
        initRecyclerView();
        initEditLayout();

        loadFirstPage();
    }

    /**
     * Reloads rows from offset 0 so that scrollToPosition is among them, then jumps to it; -1
     * reloads just the first page and does not scroll. The search dialog and the save event call
     * it.
     */
    private void refreshData(int scrollToPosition) {
        // Paging is blocked until the reload lands, and a page request started earlier is
        // dropped when it returns.
        hasMoreData=true;
        isLoading = true;
        // The pre-increment makes this the latest generation, so an earlier page request whose
        // result arrives later is ignored.
        final int generation = ++loadGeneration;

        // For a target of 45 the page becomes ceil(45 / 20) = 3. For a target of 0 it becomes 0,
        // which the branch below then raises to 1.
        if (scrollToPosition == -1) {
            currentPage = 1;
        } else {
            // 计算目标位置应该在哪一页
            currentPage = (int) Math.ceil((double) scrollToPosition / pageSize);
        }

        // 在后台线程执行
        new Thread(() -> {
            try {
                // The total is read before the rows so the remaining-count test after the load can
                // compare against it.
                totalItems = AboDAO.getInstance().getTotalItems(plate, username);

                List<AboItem> pageItems;
                if (scrollToPosition == -1) {
                    // 重置到第一页
                    pageItems = AboDAO.getInstance().getPageItemsOld(
                            plate, username, 0, pageSize);
                } else {
                    // 加载包含目标位置的页面
                    int endIndex = currentPage * pageSize;

                    // 确保加载的项目包含目标位置
                    if (endIndex - scrollToPosition <=  pageSize) {
                        // ceil keeps endIndex within pageSize of the target, so for any position
                        // of zero or more this test holds and one more page is added. For example,
                        // 45 gives page 3 and endIndex 60; 60 - 45 = 15 <= 20, so the page becomes
                        // 4 and endIndex 80.
                        currentPage++;
                        endIndex = currentPage * pageSize;
                    }

                    // As in loadNextPage, the fourth argument is a row count from the given
                    // offset, so this one read brings rows 0 to endIndex - 1. For target 45 that
                    // is 80 rows, which replace the whole list.
                    pageItems = AboDAO.getInstance().getPageItemsOld(
                            plate, username, 0, endIndex);
                }

                handler.post(() -> {
                    // A newer reload has started since this request, so its rows would overwrite
                    // fresher data.
                    if (generation != loadGeneration) {
                        return;
                    }
                    // The loading footer is removed before the rows are replaced, so it is never
                    // counted as a row.
                    adapter.setLoading(false);
                    // If the query returned null, the old rows stay, but the count is still
                    // refreshed and the scroll still applies.
                    if (pageItems != null) {
                        adapter.clearItems();
                        adapter.setItems(pageItems);
                    }

                    updateCountDisplay();

                    // 检查是否还有更多数据
                    if (pageItems != null) {
                        // Paging stops once nothing lies beyond what was loaded.
                        int remainingItems = totalItems - pageItems.size();
                        // With totalItems 85 and 80 rows loaded, 5 remain and paging continues.
                        // With 70 of 70 loaded, paging stops.
                        if (remainingItems <= 0) {
                            hasMoreData = false;
                        }
                    }

                    // 滚动到目标位置
                    if (scrollToPosition >= 0) {
                        // 精确滚动到目标位置
                        layoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
                    }
                    isLoading = false;
                });

            } catch (Exception e) {
                e.printStackTrace();
                // On failure only the flag is cleared, and the rows and hasMoreData are left as
                // they were. The generation test keeps a stale failure from clearing the flag of a
                // newer load.
                handler.post(() -> {
                    if (generation == loadGeneration) {
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    // 添加一个方法来处理特定项目的闪烁效果
    public void flashItem(View itemView, int position) {
        // 使用属性动画实现闪烁
        ObjectAnimator animator = ObjectAnimator.ofInt(itemView,
                "backgroundColor",
                0xffff0000, 0xFFFFFF00);  // 红色到黄色

        animator.setDuration(500);
        // Without ArgbEvaluator the two colour ints would be interpolated as plain numbers, which
        // gives wrong in-between colours. With it, each channel is blended on its own.
        animator.setEvaluator(new ArgbEvaluator());
        // INFINITE together with REVERSE swings the background from red to yellow and back, 500 ms
        // each way, for as long as the animator runs.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }
    /**
     * 初始化列表布局
     * */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.aboRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AboRecyclerAdapter(this.getApplicationContext());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new AboRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AboItem item, int position) {
                // Opens the editor for the tapped row by its id, passing the same username and
                // plate so the editor works on this list.
                Intent intent = new Intent();
                intent.putExtra("username", username);
                intent.putExtra("plate", plate);
                intent.putExtra("id", item.id);
                intent.setClass(getApplicationContext(),AboEditActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(AboItem item, int position) {
                // Only the owner can enter edit mode; a long press on someone else's list does
                // nothing.
                if (username.equals(Utils.getUsername())){
                    //todo for chat
                    editLayout.setVisibility(View.VISIBLE);
                    // Turns on the row checkboxes that the finish and remove buttons read through
                    // item.checked.
                    adapter.setShowCB(true);
                }

            }
        });

        // 添加滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = layoutManager.getChildCount();
                // This count can include the loading footer row while a page is in flight.
                int totalItemCount = layoutManager.getItemCount();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // 检查是否需要加载更多数据：
                // 1. 不是正在加载
                // 2. 还有更多数据
                // 3. 最后可见项目接近列表底部（例如：最后5个项目）
                if (!isLoading && hasMoreData &&
                        (lastVisibleItemPosition >= totalItemCount - 5) && dy > 0) {
                    // With 20 rows loaded, reaching index 15 while scrolling down starts the next
                    // page. dy > 0 limits this to downward scrolls, and the isLoading and
                    // hasMoreData tests stop duplicate or pointless requests.
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

    }

    /**
     * 编辑状态下标题栏状态
     * */
    private void initEditLayout() {

        editLayout = (LinearLayout)findViewById(R.id.editLayout);

        check_all = (CheckBox)findViewById(R.id.check_all);
        tv_finish = (TextView)findViewById(R.id.tv_finish);
        tv_remove = (TextView)findViewById(R.id.tv_remove);
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);

        check_all.setText(getResources().getString(R.string.abo_list_check_all));
        // Fires both on user taps and when cancelClick calls setChecked(false) while the box is
        // checked. Either way, every loaded row follows the box.
        check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateCheck(isChecked);
            }
        });
        if (plate.equals(Const.ABO_PLATE_ABO12)||plate.equals(Const.ABO_PLATE_TODO)) {
            tv_finish.setVisibility(View.VISIBLE);
        }else{
            tv_finish.setVisibility(View.GONE);
        }
        tv_finish.setText(getResources().getString(R.string.abo_list_item_completed));
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans the loaded rows for any check. With none checked it only shows a toast and
                // no dialog opens.
                boolean haveChecked = false;
                for (AboItem item:adapter.getItems()){
                    if (item.checked){
                        haveChecked=true;
                        break;
                    }
                }
                if (!haveChecked){
                    Toast.makeText(Utils.getContext(),getResources().getString(R.string.abo_list_item_not_check),Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AboListActivity.this);
                builder.setMessage(getResources().getString(R.string.abo_list_item_completed_msg));
                builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finishItems must run first because it reads item.checked, and
                        // cancelClick clears those flags; the other order would process no rows.
                        finishItems();
                        cancelClick();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel),null);
                builder.show();
            }
        });
        tv_remove.setText(getResources().getString(R.string.abo_list_item_delete));
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean haveChecked = false;
                for (AboItem item:adapter.getItems()){
                    if (item.checked){
                        haveChecked=true;
                        break;
                    }
                }
                if (!haveChecked){
                    Toast.makeText(Utils.getContext(),getResources().getString(R.string.abo_list_item_not_check),Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(AboListActivity.this);
                builder.setMessage(getResources().getString(R.string.abo_list_item_delete_msg));
                builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除 查找所有的打钩的数据，
                        deleteItems();
                        // Same order as the finish action: deleteItems reads the checks before
                        // cancelClick clears them.
                        cancelClick();

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel),null);
                builder.show();
            }
        });
        tv_cancel.setText(getResources().getString(R.string.cancel));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode without touching any row in the database.
                cancelClick();
            }
        });
    }

    /**
     * Starts the list over from the first page, discarding any rows and paging state from earlier
     * loads.
     */
    private void loadFirstPage() {
        currentPage = 1;
        hasMoreData = true;
        isLoading = true;
        // Makes this load the latest, so results from any earlier load or page request are ignored
        // when they land.
        final int generation = ++loadGeneration;

        // 在后台线程加载
        new Thread(() -> {
            try {
                // 获取总数量
                totalItems = AboDAO.getInstance().getTotalItems(plate, username);

                // 获取第一页数据
                List<AboItem> pageItems = AboDAO.getInstance().getPageItemsOld(
                        plate, username, 0, pageSize);

                handler.post(() -> {
                    if (generation != loadGeneration) {
                        return;
                    }
                    // Hides any footer left by an interrupted next-page request before the rows
                    // are replaced.
                    adapter.setLoading(false);
                    // 清空现有数据
                    adapter.clearItems();
                    // 设置新数据
                    adapter.setItems(pageItems);
                    // 更新数量显示
                    updateCountDisplay();
                    // 如果加载的数据少于页面大小，说明已经是最后一页
                    if (pageItems.size() < pageSize) {
                        // With 20 rows per page, a first page of 12 rows means there is nothing
                        // more to page in.
                        hasMoreData = false;
                    }
                    // 滚动到顶部
                    if (!pageItems.isEmpty()) {
                        // Moves to the top only when there is a row at position 0.
                        recyclerView.scrollToPosition(0);
                    }
                    isLoading = false;
                });

            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    // Clears the flag only when this is still the latest load, so a newer load
                    // keeps its own loading state.
                    if (generation == loadGeneration) {
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    private void loadNextPage() {
        // The guard repeats the scroll listener's test, so a second scroll event fired before the
        // first request lands does nothing.
        if (isLoading || !hasMoreData) {
            return;
        }

        isLoading = true;
        // The generation is captured without being raised, so a reload started while this page
        // loads causes this result to be dropped. The offset is the number of rows shown, not
        // currentPage times pageSize.
        final int generation = loadGeneration;
        // 计算下一页的起始位置
        final int offset = adapter.getItems().size();
        // Shows the footer row right away on the main thread; every result and failure path below
        // hides it again.
        adapter.setLoading(true); // 显示加载底部

        new Thread(() -> {
            try {
                // 获取下一页数据
                List<AboItem> pageItems = AboDAO.getInstance().getPageItemsOld(
                        plate, username, offset, pageSize);

                handler.post(() -> {
                    // A reload has replaced the list since this request was made, so appending
                    // this page would put rows after a different list.
                    if (generation != loadGeneration) {
                        return;
                    }
                    adapter.setLoading(false); // 隐藏加载底部

                    // An empty page adds nothing and only ends paging. A non-empty page is
                    // appended and moves currentPage on by one.
                    if (!pageItems.isEmpty()) {
                        // 添加到适配器
                        adapter.addItems(pageItems);
                        // The page count advances only when rows arrived.
                        currentPage++;

                        // 如果加载的数据少于页面大小，说明已经是最后一页
                        if (pageItems.size() < pageSize) {
                            // A page of, say, 7 rows with pageSize 20 is taken as the last one.
                            hasMoreData = false;
                        }

                        // 更新数量显示（如果有总数变化）
                        updateCountDisplay();
                    } else {
                        hasMoreData = false; // 没有更多数据了
                    }

                    isLoading = false;
                });

            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the reload paths, a failed next page also removes the footer. hasMoreData
                // stays true, so a later scroll can retry.
                handler.post(() -> {
                    if (generation != loadGeneration) {
                        return;
                    }
                    adapter.setLoading(false);
                    isLoading = false;
                });
            }
        }).start();
    }

    // 更新数量显示
    private void updateCountDisplay() {
        if (numView != null) {
            // adapter.getItemCount() includes the footer row while it is shown, so one is
            // subtracted to count only real rows.
            int itemCount = adapter.getItemCount();
            // 减去底部加载项的数量（如果有）
            if (adapter.isLoading) {
                itemCount--;
            }

            // The label appears when at least one row is loaded, and it shows the database total
            // rather than how many rows are on screen.
            if (itemCount > 0) {
                numView.setVisibility(View.VISIBLE);
                // 这里使用总数显示，而不是当前页数
                numView.setText("[ " + totalItems + " ]");
            } else {
                numView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置所有条目的勾选状态
     */
    private void updateCheck(boolean isCheck) {
        // Only rows already loaded are changed; rows not yet paged in keep their state.
        // notifyDataSetChanged redraws every checkbox.
        for (AboItem item:adapter.getItems()){
            item.checked=isCheck;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Exit the edit state
     *
     * */
    private void cancelClick() {
        // If the box was checked, this fires its listener and so runs updateCheck(false) as well.
        check_all.setChecked(false);
        editLayout.setVisibility(View.GONE);
        adapter.setShowCB(false);
        for (AboItem item:adapter.getItems()){
            item.checked=false;
        }
    }

    /**
     *Delete data items
     *
     */
    private void deleteItems() {
        // Runs on the main thread from the dialog button, so each DAO call below is made there,
        // once per checked row.
        List<AboItem> itemsToDelete = new ArrayList<>();
        layoutManager.findFirstVisibleItemPosition();
        for (AboItem item:adapter.getItems()){
            if (item.checked){
                itemsToDelete.add(item);
                // 记录第一个被删除的项目位置
                if (lastOperationPosition == -1) {
                    // Stores the index of the first checked row found, but only if no position is
                    // recorded yet.
                    lastOperationPosition = adapter.getItems().indexOf(item);
                }
                // A row in state 1 is removed from the table; any other row is kept and set to
                // state 3.
                if(item.state == 1){
                    AboDAO.getInstance().delAboForId(plate, item.id);
                }else{
                    AboDAO.getInstance().upDateStateForID(plate, item.id,3);
                }

            }
        }
        // 从适配器中删除
        adapter.getItems().removeAll(itemsToDelete);
        // The adapter's list was changed directly through getItems(), so the view is told to
        // redraw everything.
        adapter.notifyDataSetChanged();

        // The total is read again from the DAO instead of being reduced by the number of removed
        // rows.
        totalItems = AboDAO.getInstance().getTotalItems(plate, username);
        updateCountDisplay();
        AboManager.getInstance().synABOAddEditDel(plate); // send the deletes to the server
    }

    /**
     *finish data items
     *
     */
    private void finishItems() {
        // Works like deleteItems, but also inserts a copy of each checked row into the results
        // plate.
        List<AboItem> itemsToDelete = new ArrayList<>();
        layoutManager.findFirstVisibleItemPosition();
        for (AboItem item:adapter.getItems()){
            if (item.checked){
                itemsToDelete.add(item);
                // 记录第一个被处理的项目位置
                if (lastOperationPosition == -1) {
                    lastOperationPosition = adapter.getItems().indexOf(item);
                }
                // Rows in state 1 are deleted outright and any other row is set to state 3 in this
                // plate; either way a copy is inserted into the results plate.
                if(item.state == 1){
                    AboDAO.getInstance().delAboForId(plate, item.id);
                    // come records the source plate on the same object that is inserted into the
                    // results plate.
                    item.come = plate;
                    AboDAO.getInstance().insert(Const.ABO_PLATE_RESULTS,item);
                }else{
                    AboDAO.getInstance().upDateStateForID(plate, item.id,3);
                    item.come = plate;
                    // The copy goes into the results plate with state 1, whatever state it had
                    // here.
                    item.state = 1;
                    AboDAO.getInstance().insert(Const.ABO_PLATE_RESULTS,item);
                }
            }
        }
        // 从适配器中删除
        adapter.getItems().removeAll(itemsToDelete);
        adapter.notifyDataSetChanged();

        totalItems = AboDAO.getInstance().getTotalItems(plate, username);
        updateCountDisplay();
        AboManager.getInstance().synABOAddEditDel(plate); // send the deletes and the new results to the server
        // The results plate gets its own sync call, since the inserted copies belong to that plate
        // and not to this one.
        AboManager.getInstance().synABOAddEditDel(Const.ABO_PLATE_RESULTS);
    }




    /**
     * 设置标题栏
     *
     * */
    private void initBarView() {
        ActionBar bar = getSupportActionBar();
        // Without a support action bar nothing here is set up, numView stays null and the count is
        // never shown.
        if (bar != null) {
            // Each control is looked up in the bar's custom view, so a bar without one fails here.
            titleView = bar.getCustomView().findViewById(R.id.title);
            numView = bar.getCustomView().findViewById(R.id.left_tv);
            numView.setVisibility(View.VISIBLE); // 设置视图可见
            ImageButton backBtn = bar.getCustomView().findViewById(R.id.left_btn1);
            backBtn.setVisibility(View.VISIBLE);

            // 设置按钮的点击事件
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 关闭当前 Activity
                    ActivityManager.getInstance().finishActivity();
                }
            });


            ImageButton searchBtn = bar.getCustomView().findViewById(R.id.right_btn3);
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setBackground(getResources().getDrawable(R.drawable.search_icon));
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Search();
                }
            });
            // 判断是否是查看别人的词条
            if (!username.equals(Utils.getUsername())){
                // 如果不是自己的词条，显示对方头像
                ImageButton avatarView = bar.getCustomView().findViewById(R.id.left_btn);
                // The avatar is shown only when viewing another user's list.
                avatarView.setVisibility(View.VISIBLE);
                // Reads the viewed user from the local UserDAO; its avatar field is appended to
                // the server image base URL.
                User user = UserDAO.getInstance().getUserByUsername(username);
                // Glide shows default_avatar while loading and on error, decodes RGB_565 at two
                // bytes per pixel, crops to a circle and draws a 10% thumbnail first.
                Glide.with(this)
                        .load(Utils.getServerImagesUrl() + user.avatar)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .circleCrop()
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(avatarView);

            }
            //加号，添加数据按钮
            ImageButton addBtn = bar.getCustomView().findViewById(R.id.right_btn2);
            addBtn.setBackground(getResources().getDrawable(R.drawable.icon_add));
            // The owner always sees the add button; for another user it depends on
            // CheckPermission.checkCanChangeABO().
            if (username.equals(Utils.getUsername())){
                addBtn.setVisibility(View.VISIBLE);
            }else{
                //todo for chat
                //判断是否能修改别人的词条
                if (CheckPermission.checkCanChangeABO()){
                    addBtn.setVisibility(View.VISIBLE);
                }else{
                    addBtn.setVisibility(View.GONE);
                }
            }

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the editor without an id, so it starts a new row in this plate for
                    // this user.
                    Intent intent = new Intent(AboListActivity.this,AboEditActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("plate", plate);
                    startActivity(intent);
                }
            });
            //菜单按钮
            ImageButton itemBtn = bar.getCustomView().findViewById(R.id.right_btn1);
            itemBtn.setBackground(getResources().getDrawable(R.drawable.icon_menu));
            itemBtn.setVisibility(View.VISIBLE);
            itemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 创建 PopupMenu
                    PopupMenu popup = new PopupMenu(AboListActivity.this, view);
                    // 加载菜单资源
                    popup.inflate(R.menu.abo_nav_menu);
                    // All entries are looked up from the freshly inflated menu each time the
                    // button is pressed, so their states are rebuilt on every open.
                    MenuItem menuHappy=popup.getMenu().findItem(R.id.abo_menu_happy);
                    MenuItem menuStory=popup.getMenu().findItem(R.id.abo_menu_story);
                    MenuItem menuGoal=popup.getMenu().findItem(R.id.abo_menu_goal);
                    MenuItem menuStoryNote=popup.getMenu().findItem(R.id.abo_menu_story_note);
                    MenuItem menuStrategy=popup.getMenu().findItem(R.id.abo_menu_strategy);
                    MenuItem menuAbo=popup.getMenu().findItem(R.id.abo_menu_abo);
                    MenuItem menuResult=popup.getMenu().findItem(R.id.abo_menu_result);
                    MenuItem menuTodo=popup.getMenu().findItem(R.id.abo_menu_todo);
                    MenuItem menuWisdom=popup.getMenu().findItem(R.id.abo_menu_wisdom);

                    //判断是否是去往别人的词条页面，自己的页面不显示故事菜单
                    if (username.equals(Utils.getUsername())){
                        //去往自己的页面
                        menuStory.setVisible(false);
                    }else{
                        //去往别人的页面
                        menuHappy.setIcon(R.drawable.icon_happy);
                        // For another user, the happy entry gets a different icon and title, and
                        // each entry is enabled only if checkCanSee allows its key. For the owner,
                        // only the story entry is hidden.
                        menuHappy.setTitle(R.string.abo_happy_happy_ratio);
                        menuStory.setVisible(true);
                        //todo for chat
                        //判断是否可以查看别人的快乐
                        menuHappy.setEnabled(CheckPermission.checkCanSee(chatName,username,"happy"));
                        //判断是否可查看故事
                        //todo for chat
                        menuStory.setEnabled(CheckPermission.checkCanSee(chatName,username,"story"));
                        //判断是否可以查看故事笔记
                        menuStoryNote.setEnabled(CheckPermission.checkCanSee(chatName,username,"story_note"));
                        //判断是否可以查看目标清单
                        menuGoal.setEnabled(CheckPermission.checkCanSee(chatName,username,"goal"));
                        //判断是否可以查看方法清单
                        menuStrategy.setEnabled(CheckPermission.checkCanSee(chatName,username,"strategy"));
                        //判断是否可以查看十二步
                        menuAbo.setEnabled(CheckPermission.checkCanSee(chatName,username,"abo12"));
                        //判断是否可以查看结果清单
                        menuResult.setEnabled(CheckPermission.checkCanSee(chatName,username,"result"));
                        //判断是否可以查看待做清单
                        menuTodo.setEnabled(CheckPermission.checkCanSee(chatName,username,"todo"));
                        //判断是否可以查看心得清单
                        menuWisdom.setEnabled(CheckPermission.checkCanSee(chatName,username,"wisdom"));
                    }

                    // Runs after the permission block, so the entry for the current plate is
                    // always disabled, even when permitted.
                    if (plate.equals(Const.ABO_PLATE_STORY_NOTE)){
                        menuStoryNote.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_GOAL)){
                        menuGoal.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_ABO12)){
                        menuAbo.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_RESULTS)){
                        menuResult.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_TODO)){
                        menuTodo.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_WISDOM)){
                        menuWisdom.setEnabled(false);
                    }else if(plate.equals(Const.ABO_PLATE_STRATEGY)){
                        menuStrategy.setEnabled(false);
                    }
                    //显示icon
                    try {
                        // Finds PopupMenu's field named mPopup by reflection and calls
                        // setForceShowIcon(true) on it, so the popup draws the menu icons.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // If reflection fails, the error is printed and the menu still opens, just
                        // without forced icons.
                        e.printStackTrace();
                    }

                    // 设置菜单项点击监听器
                    popup.setOnMenuItemClickListener(item -> {
                        int id = item.getItemId();
                        // Each handled entry returns true, even when a permission toast blocks the
                        // jump, so the click counts as consumed.
                        if (id == R.id.abo_menu_happy) {
                            Intent intent;
                            if (username.equals(Utils.getUsername())){
                                //todo for chat
                                intent = new Intent(AboListActivity.this,HappyActivity.class);
                            }else{
                                // The permission is checked again at click time, so the jump does
                                // not depend only on the enabled state set when the menu was
                                // built.
                                if (CheckPermission.checkCanSee(chatName,username,"happy")) {
                                    intent = new Intent(AboListActivity.this, UserHappyActivity.class);
                                    intent.putExtra("chatName", chatName);
                                    intent.putExtra("username", username);
                                }else{
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_happy);
                                    return true;
                                }
                            }
                            // The new screen is started before this one is closed through
                            // ActivityManager.
                            startActivity(intent);
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        } else if (id==R.id.abo_menu_story){
                            // Only other users' lists need the story permission; the owner goes
                            // straight to StoryListActivity.
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"story")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_story);
                                    return true;
                                }
                            }
                            Intent intent = new Intent(AboListActivity.this,StoryListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            startActivity(intent);
                            // 关闭AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        } else if (id==R.id.abo_menu_story_note){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"story_note")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_story_note);
                                    return true;
                                }
                            }
                            // This and the later plate entries all follow the same steps:
                            // permission check, a web fetch for that plate and user, then a new
                            // AboListActivity on that plate while this one closes. The new screen
                            // reloads when an ABO_EVENT_FINISH_GET_FROM_WEB event carries 1.
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STORY_NOTE,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_STORY_NOTE);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_goal){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"goal")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_goal);
                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_GOAL,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_GOAL);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_strategy){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"strategy")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_strategy);
                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_STRATEGY,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_STRATEGY);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_abo){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"abo12")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_abo12);

                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_ABO12,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_ABO12);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_result){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"result")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_result);
                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_RESULTS,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_RESULTS);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_todo){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"todo")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_todo);
                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_TODO,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_TODO);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }else if (id==R.id.abo_menu_wisdom){
                            if (!username.equals(Utils.getUsername())){
                                if (!CheckPermission.checkCanSee(chatName,username,"wisdom")){
                                    Toaster.show(R.string.chat_restricted_permissions_view_user_wisdom);
                                    return true;
                                }
                            }
                            AboManager.getInstance().getAllAbosFromWeb(Const.ABO_PLATE_WISDOM,username);
                            Intent intent = new Intent(AboListActivity.this,AboListActivity.class);
                            intent.putExtra("chatName", chatName);
                            intent.putExtra("username", username);
                            intent.putExtra("plate", Const.ABO_PLATE_WISDOM);
                            startActivity(intent);
                            // 关闭当前AboListActivity
                            ActivityManager.getInstance().finishActivity();
                            return true;
                        }
                        // Any entry not handled above is left to the default handling.
                        return false;
                    });
                    // 显示菜单
                    popup.show();
                }
            });
            // Each known plate sets its own title; any other plate keeps the title from the
            // layout.
            if (plate.equals(Const.ABO_PLATE_STORY_NOTE)){
                titleView.setText(getResources().getString(R.string.abo_menu_story_note));
            }else if(plate.equals(Const.ABO_PLATE_GOAL)){
                titleView.setText(getResources().getString(R.string.abo_menu_goal));
            }else if(plate.equals(Const.ABO_PLATE_STRATEGY)){
                titleView.setText(getResources().getString(R.string.abo_menu_strategy));
            }else if(plate.equals(Const.ABO_PLATE_ABO12)){
                titleView.setText(getResources().getString(R.string.abo_menu_abo12));
            }else if(plate.equals(Const.ABO_PLATE_RESULTS)){
                titleView.setText(getResources().getString(R.string.abo_menu_result));
            }else if(plate.equals(Const.ABO_PLATE_TODO)){
                titleView.setText(getResources().getString(R.string.abo_menu_todo));
            }else if(plate.equals(Const.ABO_PLATE_WISDOM)){
                titleView.setText(getResources().getString(R.string.abo_menu_wisdom));
            }


        }
    }

    /**
     *
     * Search abo
     * */
    private void Search() {

        // 创建 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomDialogTheme);

        // 设置标题
        builder.setTitle(R.string.abo_search_title);

        // 创建一个 EditText 用于用户输入
        final EditText input = new EditText(this);
        input.setHint(getString(R.string.abo_case_sensitive));
        builder.setView(input);

        // 设置确定按钮

        builder.setPositiveButton(R.string.abo_menu_search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 获取用户输入的内容
                String query = input.getText().toString();
                // An empty query is rejected before any lookup.
                if (query.isEmpty()){
                    Toaster.show(R.string.abo_toast_not_empty);
                    return;
                }
                // findItemPositionOld gives -1 when no row matches. Any other value is the row's
                // index in this list, which refreshData loads and scrolls to.
                int position = AboDAO.getInstance().findItemPositionOld(plate, username, query);
                if (position == -1) {
                    // 没找到
                    Toaster.show(R.string.abo_not_found);
                } else {
                    // 找到位置，刷新和定位
                    refreshData(position);
                }
            }
        });

        // 设置取消按钮
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); // 关闭对话框
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // 显示对话框
        builder.create().show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // After a save, the list is reloaded around the saved row so it is on screen.
        if (event.action.equals(Const.ABO_EVENT_FINISH_SAVE_ABO)) {
            if (event.data != null) {
                try {
                    BlJSON blJSON = new BlJSON(event.data);
                    int item_id = blJSON.getInt("item_id");
                    // This local plate, taken from the event, hides the field. The lookup uses the
                    // event's plate and the logged-in user, while refreshData reloads this
                    // screen's plate and username.
                    String plate = blJSON.getString("plate");
                    String action = blJSON.getString("action");

                    int position = AboDAO.getInstance().findItemPositionOld(plate,Utils.getUsername(),item_id);
                    // If the row is not found, -1 is passed, which reloads just the first page.
                    refreshData(position);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (event.action.equals(Const.ABO_EVENT_FINISH_DELETE_ABO)) {
            if (event.data != null) {
                try {
                    BlJSON blJSON = new BlJSON(event.data);
                    // Each row whose item_id equals the item_ids string from the event is removed
                    // from the adapter only; the count is not touched.
                    String item_ids = blJSON.getString("item_ids");
                    String plate = blJSON.getString("plate");
                    for(int i=0;i<adapter.getItemCount();i++){
                        if (item_ids.equals(adapter.getItem(i).item_id)) {
                            adapter.removeItem(i);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (event.action.equals(Const.ABO_EVENT_FINISH_GET_FROM_WEB)) {
            // event.data must hold an integer here. 1 reloads from the first page, and any other
            // value only re-reads the total for the label.
            int result = Integer.parseInt(event.data);
            if (result == 1) {
                loadFirstPage();
            }else{
                totalItems = AboDAO.getInstance().getTotalItems(plate, username);
                updateCountDisplay();
            }
        }
    }

    // 重置操作位置记录
    private void resetOperationRecord() {
        lastOperationPosition = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery to this destroyed screen.
        EventBus.getDefault().unregister(this);
        // 清理资源
        if (adapter != null) {
            adapter.clearAllResources();
        }
        // Drops page results still queued on the main thread, so none of them reach the adapter
        // after teardown.
        handler.removeCallbacksAndMessages(null);

        // 从RecyclerView分离适配器
        if (recyclerView != null) {
            // Detaching the adapter lets the RecyclerView release its view holders.
            recyclerView.setAdapter(null);
        }

        // 清理Glide缓存（谨慎使用）
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide requires clearDiskCache to run off the main thread, hence the separate
                // thread.
                Glide.get(AboListActivity.this).clearDiskCache();
            }
        }).start();
        // clearMemory, by contrast, must be called on the main thread, where onDestroy runs.
        Glide.get(this).clearMemory();
    }
}
