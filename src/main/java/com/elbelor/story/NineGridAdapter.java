/*
 * Feeds a RecyclerView of stories in which each row shows a NineGridLayout of photos, a time, a
 * text and a menu shown only to the owner, with optional header and footer views around the rows.
 * Headers take the front positions, list items follow, and footers come last; getItemViewType
 * decides which kind a position is, and onBindViewHolder shifts the index by one when any header
 * exists. The delete, edit, insert and share buttons report to an OnRecyclerItemClickListener.
 * When a row is recycled, Glide requests on its ImageView children are cleared.
 */
package com.elbelor.story;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelor.R;
import com.elbelor.user.UserDAO;
import com.elbelor.util.DateUtil;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NineGridAdapter extends RecyclerView.Adapter<NineGridAdapter.ViewHolder> {
    private Context mContext;
    protected LayoutInflater inflater;
    private List<StoryItem> mList;

    private int currentPosition;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int headType = 0;//头部
    private final int normalType = 1;//内容
    private final int footerType = 2;//底部

    /**
     * Caller-supplied header and footer views; only the view at index 0 of each list ever becomes
     * a holder's item view.
     */
    private List<View> headList = new ArrayList<>();//头部
    private List<View> footerList = new ArrayList<>();//底部

    public NineGridAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    //设置数据
    public void setList(List<StoryItem> list) {
        // Stores the reference without notifying. getItemCount treats a null list as zero items.
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case headType:
                // The header type is returned only for position 0, so the first header view is the
                // one used.
                itemView = headList.get(0);//头部只取第一个
                holder = new HeaderAndFooterHolder(itemView);
                break;
            case normalType:
                itemView = inflater.inflate(R.layout.story_item_nine_grid, parent, false);
                holder = new ViewHolder(itemView);
                break;
            case footerType:
                itemView = footerList.get(0);
                holder = new HeaderAndFooterHolder(itemView);
                break;
            default:
                holder = new ViewHolder(null);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header and footer rows carry no story data, so binding stops here for them.
        int type = getItemViewType(position);
        if (type == headType) {
            return;
        } else if (type == footerType) {
            return;
        }
        //这里处理数据的偏移，因为头部和底部或被当做ViewHolder处理，而他们又不需要数据，所以需要偏移
        int tempPos = position;
        // Maps an adapter position to a list index. With one header, position 3 gives index 2.
        // Only one is subtracted, whatever the header count.
        if (headList.size() > 0) {
            tempPos--;
        }

        final StoryItem nineModel = mList.get(tempPos);
        // The show-all flag and model must be set before notifyDataSetChanged, which posts the
        // grid rebuild that reads them.
        holder.layout.setIsShowAll(nineModel.isShowAll);
        holder.layout.setModel(nineModel);
        holder.layout.notifyDataSetChanged();
        UserDAO.getInstance().getUserByUsername(nineModel.username);
        /** 时间 */
        holder.tv_time.setText(DateUtil.changeStoryTime(mList.get(tempPos).story_time));

        /** 内容 */
        holder.tv_content.setText(mList.get(tempPos).content);

        // The menu appears only when the story's username equals the current user's. The story's
        // username must be non-null, because equals is called on it.
        if (nineModel.username.equals(Utils.getUsername())) {
            holder.ll_menu.setVisibility(View.VISIBLE);
        } else {
            holder.ll_menu.setVisibility(View.GONE);
        }

        // Handlers are attached again on every bind, so each captures the story currently bound to
        // this holder.
        if (mOnItemClickListener != null) {
            holder.tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onDelClick(nineModel.story_id);
                }
            });

            holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("NineGridAdapter", "=======点击了==tv_edit====story_id:" + nineModel.story_id);
                    mOnItemClickListener.onEditClick(nineModel.story_id);
                }
            });

            holder.tv_insert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("NineGridAdapter", "=======点击了==tv_insert====story_time:" + nineModel.story_time);
                    mOnItemClickListener.onInsertClick(nineModel.story_time);
                }
            });

            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("NineGridAdapter", "=======点击了==tv_share====story_id:" + nineModel.story_id);
                    mOnItemClickListener.onShareClick(nineModel.story_id);
                }
            });
        }
    }

    //底部和头部单独处理
    @Override
    public int getItemViewType(int position) {
        // The header check comes first. With 1 header, 5 items and 1 footer, the count is 7:
        // position 0 is the header, 1 to 5 are normal rows, and 6 is the footer, because 6 >= 1 +
        // 5.
        if (headList.size() > 0 && position == 0) {
            return headType;
        } else if (footerList.size() > 0 && isFooter(position)) {
            return footerType;
        }
        return normalType;
    }

    @Override
    public int getItemCount() {
        return getListSize(mList);
    }

    /**
     * Sums headers, list items and footers; a null or empty list adds nothing.
     */
    private int getListSize(List<StoryItem> list) {
        int count = 0;
        if (null != headList && headList.size() > 0) {
            count += headList.size();
        }

        if (null != list && list.size() > 0) {
            count += list.size();
        }

        if (null != footerList && footerList.size() > 0) {
            count += footerList.size();
        }
        return count;
    }

    //头部
    private boolean isHeader(int position) {
        return ((position < headList.size()));
    }

    //尾部
    private boolean isFooter(int position) {
        // True from the first position after all headers and items; needs mList to be non-null.
        return position >= (headList.size() + mList.size());
    }

    /**
     * Widgets are looked up by id once per holder. findViewById returns null for ids that the
     * inflated view does not contain.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        NineGridLayout layout;

        //Content
        LinearLayout ll_menu;
        /**
         * 内容标记ID
         */
        TextView tv_time, tv_content;
        TextView tv_del, tv_edit, tv_insert, tv_share;

        public ViewHolder(View itemView) {
            super(itemView);
            layout = (NineGridLayout) itemView.findViewById(R.id.layout_nine_grid);
            tv_content = itemView.findViewById(R.id.nine_grid_content);
            tv_time = itemView.findViewById(R.id.nine_grid_time);

            ll_menu = itemView.findViewById(R.id.nine_grid_menu);
            tv_del = itemView.findViewById(R.id.nine_grid_delete);
            tv_edit = itemView.findViewById(R.id.nine_grid_edit);
            tv_insert = itemView.findViewById(R.id.nine_grid_insert);
            tv_share = itemView.findViewById(R.id.nine_grid_share);
        }
    }

    /**
     * Marks header and footer rows only. onBindViewHolder returns before touching its fields.
     */
    class HeaderAndFooterHolder extends ViewHolder {
        public HeaderAndFooterHolder(View itemView) {
            super(itemView);
        }
    }

    //添加头部
    public void addHeaderView(View header) {
        headList.add(header);
        // Headers come first, so the new header's adapter position equals its index in headList.
        notifyItemInserted(headList.size() - 1);//刷新数据
    }

    //添加底部
    public void addFooterView(View footer) {
        footerList.add(footer);
        // getItemCount already includes the new footer, so the last position is the one inserted.
        notifyItemInserted(getItemCount() - 1);//刷新数据
    }

    private OnRecyclerItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks receive the id or time of the story bound to the row whose button was pressed.
     */
    interface OnRecyclerItemClickListener {
        /**
         * 删除
         */
        void onDelClick(int storyId);

        /**
         * 编辑
         */
        void onEditClick(int story_id);

        /**
         * 插入故事线
         */
        void onInsertClick(String story_time);

        /**
         * 分享
         */
        void onShareClick(int storyId);

        void onItemClick(View view, int position);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // 取消快速滑动时异步加载
        if (holder != null && holder.layout != null) {
            // Only ImageView children are cleared; a "+N" overlay TextView added by the grid is
            // skipped.
            for (int i = 0; i < holder.layout.getChildCount(); i++) {
                View tmp = holder.layout.getChildAt(i);
                if (tmp instanceof ImageView) {
                    Glide.with(mContext).clear(tmp);
                }
            }
        }
    }
}
