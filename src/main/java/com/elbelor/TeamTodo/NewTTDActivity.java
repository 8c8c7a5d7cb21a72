package com.elbelor.TeamTodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.hjq.toast.Toaster;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.service.CalawaService;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.ToastUtil;
import com.elbelor.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewTTDActivity extends BaseActivity {
	public static final String NEW_ABO_ACTION = "com.calawa.action.NewAbo";
	public static final String NEW_ABO_CHANGE_ACTION = "com.calawa.action.change.NewAbo";
	private Context mContext;
	private CalawaService mService;
	private ProgressBar mBar;
	private View mContentView;
	private ImageView img_back;
	private ImageButton save_btn;
	private TextView titleView;
	private EditText content_et;
	private BroadcastReceiver receiver;
	private int id_2;//id_2位总表某条信息的id
	private int todo_id;//todo_id是分表的id
	private int team_id;//team_id是团队id
	private int flag;
	private String time;
	private TextView edit_time_tv;

	private TTDTodo mTodo  = null;
	private boolean  isReadOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.abo_edit_activity);
		// Registration here is paired with the unregister call in onDestroy. Both must stay, or
		// EventBus keeps a reference to a dead activity.
		EventBus.getDefault().register(this);

		id_2 = getIntent().getIntExtra("id",0);
		todo_id = getIntent().getIntExtra("todo_id",0);
		team_id = getIntent().getIntExtra("team_id",0);

		// The order matters: initData calls onlyRead and openEdit, which use the titleView and
		// save_btn fields. initBarView assigns those fields only when a support action bar exists.
		initBarView();
		initView();
		initData();

		if(todo_id !=0) {
			//进入页面就将isread改成1
			TTDDao.getInstance().setTodoRead(todo_id, 1);
			if(mTodo!=null) {
				if (mTodo.state != 1) {
					TTDManager.getInstance().openTodo(Utils.getUsername(), todo_id);
				}
			}
		}

	}

	private TextView tvTime;

	/**
	 * 顶部
	 */
	private void initBarView() {
		ActionBar mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			titleView = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
			titleView.setText("Todo");

			ImageButton back = (ImageButton) mActionBar.getCustomView().findViewById(R.id.left_btn1);
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityManager.getInstance().finishActivity();
				}
			});

			save_btn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.right_btn1);
			save_btn.setBackground(getResources().getDrawable(R.drawable.icon_save));
			save_btn.setVisibility(View.VISIBLE);
			save_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					save();
				}
			});

		}
	}

	 private void initView() {

		edit_time_tv  = (TextView)findViewById(R.id.create_time_tv);

		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);

		content_et  = (EditText)findViewById(R.id.content_et);

	}

	private void initData(){

		if(todo_id!=0) {
			mTodo = TTDDao.getInstance().getTodoForTodoId(todo_id);
			edit_time_tv.setVisibility(View.VISIBLE);
			if (mTodo != null) {
				edit_time_tv.setText( Utils.dateFormat(mTodo.edit_time,"yyyy/MM/dd HH:mm:ss") );
			}
		} else {
			mTodo = TTDDao.getInstance().getTodoForId(id_2);
			edit_time_tv.setVisibility(View.GONE);
		}

		// 新加Todo
		if (mTodo == null) {
			titleView.setText(R.string.ttd_add_todo);

			mTodo = new TTDTodo();
			mTodo .username = Utils.getUsername();
			mTodo.create_user = Utils.getUsername();
			mTodo.edit_user = Utils.getUsername();
			mTodo.read = 1;
			mTodo.team_id = team_id;
			mTodo.token = System.currentTimeMillis();

		}
			// 编辑Todo
		else {
			//根据状态判断是否onlyread
			// 0为ongoing状态的todo，1位已完成todo
			if(mTodo.state==1) {
				onlyRead();
				ToastUtil.toast(getString(R.string.ttd_toast_completed));
			} else {
				// 打开状态
				if(!Utils.isEmpty(mTodo.open_user)) {
					// open_user is a comma-separated list and only its first entry counts. With
					// "userA,userB" and current user userB, the screen turns read-only.
					String[] open_user = mTodo.open_user.split(",");
					if(!Utils.getUsername().equals(open_user[0]))
					{
							onlyRead();
							ToastUtil.toast(getString(R.string.ttd_toast_opened));
					} else {
						openEdit();
					}
				} else {
					openEdit();
				}
			}
			if(mTodo.content!=null) {
				content_et.setText(mTodo.content);
			}

		}

	}

	private void upData(){

		if(todo_id!=0) {
			mTodo = TTDDao.getInstance().getTodoForTodoId(todo_id);
		} else {
			// 理论不存在
			mTodo = TTDDao.getInstance().getTodoForId(id_2);
		}

		if(mTodo == null)
			return;

		if(mTodo.state==1) {
			onlyRead();
			ToastUtil.toast(getString(R.string.ttd_toast_completed));
		} else {
			if(mTodo.read!=1){
				TTDDao.getInstance().setTodoRead(todo_id,1);
			}

			// 打开状态
			if(!Utils.isEmpty(mTodo.open_user)) {
				String[] open_user = mTodo.open_user.split(",");
				if(!Utils.getUsername().equals(open_user[0]))
				{
					onlyRead();
					ToastUtil.toast(getString(R.string.ttd_toast_opened));
				} else {
					openEdit();
				}
			} else {
				openEdit();
			}
		}

		if (mTodo.content != null) {
			if(!isReadOnly)
				content_et.setText(mTodo.content);
		}

	}

	/**
	 * Sets isReadOnly, which decides whether sendPub reloads the screen and whether upData
	 * overwrites the text.
	 */
	private void onlyRead(){
		titleView.setText(getString(R.string.ttd_read_todo));
		isReadOnly = true;
		content_et.setEnabled(false);
		content_et.setTextColor(Color.GRAY);
		save_btn.setVisibility(View.GONE);
	}

	private void openEdit(){
		titleView.setText(getString(R.string.ttd_edit_todo));
		isReadOnly = false;

		content_et.setEnabled(true);
		content_et.setTextColor(Color.BLACK);
		save_btn.setVisibility(View.VISIBLE);
	}

	// 保存
	private void save() {

		String content = content_et.getText().toString();

		// isEmpty rejects only zero-length text. Whitespace-only content is still saved.
		if (content.isEmpty()) {
			Toast.makeText(Utils.getContext(), getResources().getString(R.string.abo_toast_not_empty), Toast.LENGTH_LONG).show();
		} else {
			mTodo.content = content;

			try{
			// 新增情况
			if (mTodo.flag == 1) {
				TTDDao.getInstance().addTodo(mTodo);
			}
			// 编辑情况
			else {
				if (todo_id != 0) {
					mTodo.flag = 2;
					TTDDao.getInstance().updateTodo(mTodo);
				} // 否则按照新增操作
				else {
					mTodo.flag = 1;
					TTDDao.getInstance().addTodo(mTodo);
					Intent intent = new Intent(Const.TTD_TODO_ACTIVITY_ACTION);
					Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				}

			}

			// Sync and finish run only if the DAO call did not throw. On an exception the screen
			// stays open with its text and a toast is shown.
			TTDManager.getInstance().synTodoEdit();
			ActivityManager.getInstance().finishActivity();
			}catch (Exception e){
				ToastUtil.toast("保存失败0");
				e.printStackTrace();
			}
		}
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(Event event){

		// event.data is parsed as BlJSON for ActionType and Sender. Notices appear only for
		// changes made by someone other than the current user. AddTodo shows both toast helpers,
		// while the other types use Toaster only.
		if(event.action.equals( Const.TTD_UPDATE_TEAMTODO_ACTION)){
		//如果是openuser信息发生变化，改变view信息
			if(event.data!=null){
				BlJSON json = new BlJSON(event.data);
				String pubType = json.getStr("ActionType");
				String user_name = json.getStr("Sender");
				if(!Utils.getUsername().equals(user_name)) {
					User cur_user = UserDAO.getInstance().getUserByUsername(user_name);
					if (pubType.equals("AddTodo")) {
						ToastUtil.toast(cur_user.nickname + "  "+getString(R.string.ttd_toast_add_one_todo));
						Toaster.show(cur_user.nickname + "  "+getString(R.string.ttd_toast_add_one_todo));
					} else if(pubType.equals("EditTodo")) {
						Toaster.show(cur_user.nickname + "  "+getString(R.string.ttd_toast_edit_one_todo));
					} else if(pubType.equals("FinishTodo")) {
						Toaster.show(cur_user.nickname + "  "+getString(R.string.ttd_toast_finish_one_todo));
					} else if(pubType.equals("DelTodo")) {
						Toaster.show(cur_user.nickname + "  "+getString(R.string.ttd_toast_del_one_todo));
					}

					if (pubType.equals("EditTeam")) {
						Toaster.show(cur_user.nickname + "  "+getString(R.string.ttd_toast_change_team_name));
					}
				}
			}
			if(isReadOnly){
				initData();
			}
		}

	}

	 
	 @Override
     protected void onDestroy(){
         super.onDestroy();
		// Sets the static flag on TTDtodoActivity every time this screen is destroyed, saved or
		// not.
		TTDtodoActivity.isOnLine=true;
		//只有关闭打开的todo才向服务器请求
		 if(mTodo!=null && todo_id!=0 && mTodo.flag<1) {
			 TTDManager.getInstance().closeTodo(Utils.getUsername(), todo_id);
		 }
		EventBus.getDefault().unregister(this);
     }
}
