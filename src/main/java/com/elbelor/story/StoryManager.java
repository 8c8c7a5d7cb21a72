/*
 * Keeps the local story store in step with the server's story plugin. Each public method queues a
 * job on the long thread pool that sends a request to the server plugin URL plus "story", choosing
 * the action with a "type" parameter. The response then updates StoryDAO. onFinished posts an
 * Event with STORY_REFRESH_STORY on the default EventBus after success, error or cancel, so
 * listeners reload whatever the outcome. getGalleryFromServer replaces the user's local stories
 * with the server's copy, and delStoryFromWeb removes a local story only once the server confirms
 * the delete.
 */
package com.elbelor.story;

import android.text.TextUtils;

import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.thread.ThreadManager;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class StoryManager {
	
	/**
	 * Shared instance, created lazily by getInstance on first use.
	 */
	public static StoryManager mInstance;
	
	public StoryManager() {
		
	}
	
	public static StoryManager getInstance() {
		
		if (mInstance == null) {
			synchronized(Object.class) {
				mInstance = new StoryManager();
			}
		}
		return mInstance;
	}
	
	//获取用户的故事库
	public void getGalleryFromServer(final String username) {
		// The Thread object is only handed to the pool as a Runnable; its run body executes on a
		// pool thread and no separate thread is started.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try{
					String url = Utils.getServerPluginUrl() + "story";
					RequestParams params = new RequestParams(url);
					params.addParameter("type", "getStorysFromWeb");
					params.addParameter("username", username);
					
					x.http().get(params, new Callback.CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							BlJSON json = new BlJSON(result);
							// A "no" result clears the user's local stories without adding any, so
							// a server with no stories empties the local list too.
							if(json.getStr("result").equals("no")){
								StoryDAO.getInstance().reMoveAllStory(username);
							}
							// On success the local list is wiped before being rebuilt, so a
							// server-side delete also disappears locally.
							if(json.getBoolean("result")){
								StoryDAO.getInstance().reMoveAllStory(username);
								// An empty story_ids value leaves the store cleared, with nothing
								// saved.
								if(!TextUtils.isEmpty(json.getString("story_ids"))){
									// The six split arrays are parallel and indexed by the same i.
									// The id list is split without a limit, which drops trailing
									// empty entries, while the other fields use -1 to keep them.
									// This way an empty last content or photo still lines up with
									// its id.
									String[] story_ids = json.getString("story_ids").split(Const.MARK);
									String[] contents = json.getString("contents").split(Const.MARK, -1);
									String[] photos = json.getString("photos").split(Const.MARK, -1);
									String[] story_times = json.getString("story_times").split(Const.MARK, -1);
									String[] create_times = json.getString("create_times").split(Const.MARK, -1);
									String[] edit_times = json.getString("edit_times").split(Const.MARK, -1);

									for(int i = 0; i < story_ids.length; i++){
										StoryItem item = new StoryItem();
										item.story_id = Integer.parseInt(story_ids[i]);
										item.username = username;
										item.content = contents[i];
										item.photos = photos[i];
										item.story_time = story_times[i];
										item.create_time = create_times[i];
										item.edit_time = edit_times[i];

										StoryDAO.getInstance().saveStory(item);
									}
								}
							}
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						// Runs after onSuccess, onError or onCancelled alike, so the refresh event
						// fires even when the request fails.
						@Override
						public void onFinished() {
							final Event event = new Event();
							event.action = Const.STORY_REFRESH_STORY;
							EventBus.getDefault().post(event);
						}
						
					});
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void delStoryFromWeb(int story_id) {
		// A final copy lets the anonymous classes below read the id.
		final int story_id_copy = story_id;
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try{
					// The request body goes as one JSON string in the jsonStr parameter. The
					// username is the current user from Utils, not a caller argument.
					BlJSON json = new BlJSON();
					json.addAttrib("story_id", story_id_copy);
					json.addAttrib("username", Utils.getUsername());
					
					String url = Utils.getServerPluginUrl() + "story";
					RequestParams params = new RequestParams(url);
					params.addParameter("type", "delStoryFromWeb");
					params.addParameter("jsonStr", json.toString());
					
					x.http().post(params, new Callback.CommonCallback<String>() {

						@Override
						public void onSuccess(String result) {
							BlJSON js = new BlJSON(result);
							
							// The local row is removed only when the server reports success, so a
							// failed delete keeps the story on the device.
							if(js.getBoolean("result")){
								//删除成功
								StoryDAO.getInstance().delStoryForStoryId(story_id_copy);
							}
						}

						@Override
						public void onError(Throwable ex, boolean one) {
						}

						@Override
						public void onCancelled(CancelledException cex) {
						}

						@Override
						public void onFinished() {
							final Event event = new Event();
							event.action = Const.STORY_REFRESH_STORY;
							EventBus.getDefault().post(event);
						}
					});
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
