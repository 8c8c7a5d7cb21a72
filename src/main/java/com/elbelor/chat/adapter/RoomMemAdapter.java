/*
 * Shows a list of users as rows of room_member_item, each with a shortened nickname and a round
 * avatar that Glide loads from the server image URL plus the user's avatar path. RecyclerView
 * calls onCreateViewHolder to inflate a row and MemberViewHolder to look up its two views, then
 * onBindViewHolder to fill them for a position. A click on a row reports its current adapter
 * position to the listener, but setOnItemClickListener has to be called before rows are bound,
 * because the click handler is only attached during binding.
 */
package com.elbelor.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.R;
import com.elbelor.user.User;
import com.elbelor.util.StringUtil;
import com.elbelor.util.Utils;

import java.util.List;

public class RoomMemAdapter extends RecyclerView.Adapter<RoomMemAdapter.MemberViewHolder> {
    /**
     * Held as passed in, not copied, so item count and binding read the caller's list directly;
     * changing it later needs the usual RecyclerView notify calls.
     */
    private List<User> members;

    private OnItemClickListener mItemClickListener;
    private OnItemClickListener listener;

    /**
     * Affects only rows bound after this call, since onBindViewHolder attaches click handlers only
     * while this listener is non-null.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int p);
    }

    public RoomMemAdapter(List<User> members) {
        this.members = members;
    }

    @NonNull
    @Override
    public RoomMemAdapter.MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.room_member_item, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RoomMemAdapter.MemberViewHolder holder, int position) {
        User member = members.get(position);
        holder.name.setText(StringUtil.handleText(member.nickname,6));

        // While the image loads, and if it fails, the default avatar is shown; a 10% thumbnail is
        // drawn first and the result is cropped to a circle.
        Glide.with(holder.itemView).
                load(Utils.getServerImagesUrl() + member.avatar).
                placeholder(R.drawable.avatar_default).error(R.drawable.avatar_default).format(DecodeFormat.PREFER_RGB_565)
                .thumbnail(0.1f).circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.avatar);

        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                // Read when the click happens rather than captured at bind time, so it follows
                // later moves; it is RecyclerView.NO_POSITION (-1) if the row no longer maps to an
                // item.
                int p = holder.getAbsoluteAdapterPosition();
                mItemClickListener.onItemClick(p);
            });
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avatar;

        public MemberViewHolder(View view) {
            super(view);

            avatar = view.findViewById(R.id.member_avatar);
            name = view.findViewById(R.id.member_name);
        }
    }
}
