/*
 * Binds a list of User objects to the rows of a ListView, one row per item. getView reuses the
 * recycled row when one is passed in and inflates user_list_item only otherwise, then fills that
 * row's avatar, name and checkbox from the item at the given position. The checkbox copies the
 * ListView's own checked-item state, so selection is held by the list, not by User.
 */
package com.elbelor.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.util.Utils;

import java.util.List;

public class UserListItemAdapter extends ArrayAdapter<User> {
	public UserListItemAdapter(Context c, List<User> userList) {
		super(c, 0, userList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View user_list_item_view = convertView;
		if (user_list_item_view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			user_list_item_view = inflater.inflate(R.layout.user_list_item, parent, false);
		}

		User user = getItem(position);

		ImageView icon = user_list_item_view.findViewById(R.id.icon);
		TextView name = user_list_item_view.findViewById(R.id.name);
		CheckBox checkbox = user_list_item_view.findViewById(R.id.checkbox);

		// The avatar URL is the server image base followed by user.avatar; the default avatar
		// shows while loading and on failure, and a thumbnail at 10% size loads first.
		Glide.with(user_list_item_view)
				.load(Utils.getServerImagesUrl() + user.avatar)
				.placeholder(R.drawable.avatar_default)
				.error(R.drawable.avatar_default)
				.format(DecodeFormat.PREFER_RGB_565)
				.thumbnail(0.1f)
				.circleCrop()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(icon);
		name.setText(user.nickname);
		// Set on every bind because a recycled row still shows the previous item's check state;
		// the cast requires this adapter to be attached to a ListView.
		checkbox.setChecked(((ListView) parent).isItemChecked(position));

		return user_list_item_view;
	}
}
