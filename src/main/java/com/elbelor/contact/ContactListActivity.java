/*
 * Screen that lists the user's centre rooms, group rooms and friends as one expandable list.
 * onCreate registers with EventBus, then builds the action bar, the content view and the data, in
 * that order. initData reads the three lists from the DAOs and flattens them into a
 * header-then-children list, and setData hands that list to a new RecyclerAdapter. A story refresh
 * event on the bus repeats initData, and onDestroy unregisters from the bus.
 */
package com.elbelor.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.chat.dao.FriendDAO;
import com.elbelor.chat.dao.RoomDAO;
import com.elbelor.chat.model.Room;
import com.elbelor.main.BaseActivity;
import com.elbelor.story.StoryItem;
import com.elbelor.user.User;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactListActivity extends BaseActivity {

	private final String TAG = "ContactListActivity";
	private List<StoryItem> mList = new ArrayList<>();
	private static final String ARG_LIST = "list";
	private DataBean dataBean;
    private List<DataBean> dataBeanList;
    private RecyclerView mRecyclerView;
    private RecyclerAdapter mAdapter;
    private ImageButton back_btn;
    private TextView titleView;
	
	public static void startActivity(Context context, String username){
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("username", username);
		context.startActivity(intent);
	}
	
	public static void startActivity(Context context, int position, String username){
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("position", position);
		context.startActivity(intent);
	}
	
	/**
	 * The list must be an actual Serializable at runtime (an ArrayList is); any other List makes
	 * the cast throw ClassCastException.
	 */
	public static void startActivity(Context context, List<StoryItem> list){
		Intent intent = new Intent(context, ContactListActivity.class);
		intent.putExtra(ARG_LIST, (Serializable) list);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; without it the bus would keep delivering to a
		// destroyed activity.
		EventBus.getDefault().register(this);
		initActionBar();
		initView();
		initData();
	}
	
	private void initActionBar(){
		// Assumes the theme supplies an action bar whose custom view contains left_btn1 and title;
		// if either is missing this throws a NullPointerException.
		ActionBar mActionBar = getSupportActionBar();
		back_btn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.left_btn1);
		titleView = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.contact_title));
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Closes through the app's ActivityManager rather than calling finish() directly.
				ActivityManager.getInstance().finishActivity();
			}
		});
	}
	
	private void initView(){
		// Must run before initData, because setData uses mRecyclerView.
		this.setContentView(R.layout.contact_list_activity);
		mRecyclerView = (RecyclerView) this.findViewById(R.id.rv_contact_list);
	}
	
	private void initData(){
		// A new list on each call, so a refresh rebuilds rows from scratch instead of appending to
		// the old ones.
		dataBeanList = new ArrayList<>();
		List<Room> centerRooms = RoomDAO.getInstance().getAllCenterRooms(Utils.getUsername());
		List<Room> groupRooms = RoomDAO.getInstance().getAllGroupRooms(Utils.getUsername());
		List<User> friends = FriendDAO.getInstance().getFriends(Utils.getUsername());
        // A local variable that shadows the dataBean field, which is never assigned here.
        DataBean dataBean = new DataBean();
        dataBean.setID("center");
        // Type 0 marks a header row and type 1 a child row; the three headers use the IDs
        // "center", "group" and "friend".
        dataBean.setType(0);
        dataBean.setParentTxt(getResources().getString(R.string.bolaaw_center));
        dataBeanList.add(dataBean);
        for (int i = 0; i < centerRooms.size(); i++) {
			Room room = centerRooms.get(i);
			DataBean dataBeanChild = new DataBean();
            dataBeanChild.setID(room.roomName);
            dataBeanChild.setAvatar(room.avatar);
            dataBeanChild.setType(1);
            dataBeanChild.setChildTxt(room.nickname);
            dataBean.addChild(dataBeanChild);
            // Each child goes into its header's child list and also straight into the flat list
            // after the header, so the list starts fully expanded. For example, 2 centre rooms, 1
            // group and 0 friends give [center, c1, c2, group, g1, friend], six rows.
            dataBeanList.add(dataBeanChild);
		}
        DataBean dataBean1 = new DataBean();
        dataBean1.setID("group");
        dataBean1.setType(0);
        dataBean1.setParentTxt(getResources().getString(R.string.bolaaw_group));
        dataBeanList.add(dataBean1);
        for (int i = 0; i < groupRooms.size(); i++) {
        	Room room = groupRooms.get(i);
        	DataBean dataBeanChild = new DataBean();
        	dataBeanChild.setID(room.roomName);
        	dataBeanChild.setAvatar(room.avatar);
        	dataBeanChild.setType(1);
        	dataBeanChild.setChildTxt(room.nickname);
        	dataBean1.addChild(dataBeanChild);
        	dataBeanList.add(dataBeanChild);
        }
        DataBean dataBean2 = new DataBean();
        dataBean2.setID("friend");
        dataBean2.setType(0);
        dataBean2.setParentTxt(getResources().getString(R.string.contact_friend));
        dataBeanList.add(dataBean2);
        for (int i = 0; i < friends.size(); i++) {
        	User user = friends.get(i);
        	DataBean dataBeanChild = new DataBean();
        	dataBeanChild.setID(user.username);
        	dataBeanChild.setAvatar(user.avatar);
        	dataBeanChild.setType(1);
        	dataBeanChild.setChildTxt(user.nickname);
        	dataBean2.addChild(dataBeanChild);
        	dataBeanList.add(dataBeanChild);
        }
        // The expand flag is set only when a header has children, matching rows already in the
        // flat list; an empty header stays collapsed.
        if (dataBean.getChilds().size() > 0){
        	dataBean.setExpand(true);
        }
        if (dataBean1.getChilds().size() > 0){
        	dataBean1.setExpand(true);
        }
        if (dataBean2.getChilds().size() > 0){
        	dataBean2.setExpand(true);
        }
        
		setData();
	}
    
    private void setData(){
        // A new layout manager and adapter on every call, so a refresh discards the old adapter
        // and its scroll state.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new RecyclerAdapter(this, dataBeanList);
        mRecyclerView.setAdapter(mAdapter);
        // Lets the adapter ask the activity to scroll the list to a row position.
        mAdapter.setOnScrollListener(new RecyclerAdapter.OnScrollListener(){
        	@Override
        	public void scrollTo(int pos) {
        		mRecyclerView.scrollToPosition(pos);
        	}
        });

    }
	
	/**
	 * MAIN mode delivers on the UI thread, so initData can touch the views; the DAO reads then
	 * also run on that thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(Event event){
		// Only story refresh events rebuild the list; every other action is ignored.
		if(event.action.equals(Const.STORY_REFRESH_STORY)){
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
