package com.elbelor.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelor.R;

import java.util.List;

/**
 * Expandable contact list over a flat list of DataBeans: a header (type 0, layout
 * contact_item_parent) is followed by its children (type 1, layout contact_item_child) while it is
 * expanded. Tapping a header removes or re-inserts its children in the flat list.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemClickListener {

    private final Context context;
    private final List<DataBean> dataBeanList;
    private OnScrollListener mOnScrollListener;

    public RecyclerAdapter(Context context, List<DataBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == DataBean.PARENT_ITEM) {
            return new ParentViewHolder(inflater.inflate(R.layout.contact_item_parent, parent, false));
        }
        return new ChildViewHolder(context, inflater.inflate(R.layout.contact_item_child, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        DataBean dataBean = dataBeanList.get(position);
        if (holder instanceof ParentViewHolder) {
            ((ParentViewHolder) holder).bindView(dataBean, position, this);
        } else {
            ((ChildViewHolder) holder).bindView(dataBean, position, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return dataBeanList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return dataBeanList == null ? 0 : dataBeanList.size();
    }

    /**
     * Puts the header's children back right after it and asks for a scroll to the last of them,
     * so the opened section is on screen.
     */
    @Override
    public void onExpandChildren(DataBean dataBean) {
        int position = dataBeanList.indexOf(dataBean);
        dataBean.setExpand(true);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position);
        List<DataBean> children = dataBean.getChilds();
        if (children.isEmpty()) {
            return;
        }
        dataBeanList.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());
        if (mOnScrollListener != null) {
            mOnScrollListener.scrollTo(position + children.size());
        }
    }

    /**
     * Takes the header's children out of the flat list.
     */
    @Override
    public void onHideChildren(DataBean dataBean) {
        int position = dataBeanList.indexOf(dataBean);
        dataBean.setExpand(false);
        if (position < 0) {
            return;
        }
        notifyItemChanged(position);
        int count = 0;
        // Only the rows that really follow the header are removed, in case some are missing.
        while (position + 1 < dataBeanList.size()
                && dataBeanList.get(position + 1).getType() == DataBean.CHILD_ITEM
                && dataBean.getChilds().contains(dataBeanList.get(position + 1))) {
            dataBeanList.remove(position + 1);
            count++;
        }
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void scrollTo(int pos);
    }

    /**
     * Section header: title (parent_text) and an optional arrow (iv_arrow) turned down while open.
     * A tap on the row (container) shows or hides the section.
     */
    static class ParentViewHolder extends BaseViewHolder {
        private final TextView parentText;
        private final ImageView arrow;
        private final View containerLayout;

        ParentViewHolder(View itemView) {
            super(itemView);
            parentText = itemView.findViewById(R.id.parent_text);
            arrow = itemView.findViewById(R.id.iv_arrow);
            View container = itemView.findViewById(R.id.container);
            containerLayout = container != null ? container : itemView;
        }

        void bindView(final DataBean dataBean, int pos, final ItemClickListener listener) {
            parentText.setText(dataBean.getParentTxt());
            if (arrow != null) {
                arrow.setRotation(dataBean.isExpand() ? 90 : 0);
            }
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }
                    if (dataBean.isExpand()) {
                        listener.onHideChildren(dataBean);
                    } else {
                        listener.onExpandChildren(dataBean);
                    }
                }
            });
        }
    }
}
