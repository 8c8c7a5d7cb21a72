/*
 * A fragment that shows a three-column grid of works for one of the type constants passed to
 * newInstance. Its own list is handed to WorksAdapter once, and setData refills that same list, so
 * the adapter sees new data after a notify. Item taps go from the adapter's listener to the static
 * listener given to newInstance.
 */
package com.elbelor.TikTok.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elbelor.R;
import com.elbelor.TikTok.TiktokBean;

import java.util.ArrayList;
import java.util.List;

public class WorksFragment extends Fragment {

    /**
     * Static, so each newInstance call replaces the listener for every WorksFragment instance, and
     * the last caller receives all taps.
     */
    private static OnClickListenerInterface mListener;

    // 类型常量
    public static final int TYPE_MY_WORKS = 0;
    public static final int TYPE_COLLECTED = 1;
    public static final int TYPE_LIKED = 2;

    private static final String ARG_TYPE = "type";

    private int type;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private WorksAdapter adapter;
    private List<TiktokBean> works = new ArrayList<>();

    /**
     * The type goes into the arguments Bundle and is read back in onCreate. The listener is kept
     * only in the static field.
     */
    public static WorksFragment newInstance(int type, OnClickListenerInterface listener) {

        mListener = listener;

        WorksFragment fragment = new WorksFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0, the same as TYPE_MY_WORKS.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tiktok_fragment_works, container, false);
        initViews(view);
        setupRecyclerView();
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        // Ends the refresh indicator at once; fresh data only arrives through setData.
        swipeRefresh.setOnRefreshListener(() -> {
            swipeRefresh.setRefreshing(false);
        });
    }

    private void setupRecyclerView() {
        // 使用GridLayoutManager实现每行3个item
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the fragment's own works list, which setData later clears and refills
        // in place.
        adapter = new WorksAdapter(works, new WorksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TiktokBean work, int position) {
                System.out.println("-------WorksFragment----onItemClick-------position:"+position);
                if (mListener != null) {
                    mListener.onItemClicked(work, position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * A null list is ignored and the current items stay. Data set before onCreateView is kept in
     * works and shown once the adapter is created.
     */
    public void setData(List<TiktokBean> newData) {
        if (newData != null) {
            works.clear();
            works.addAll(newData);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 点击监听接口
    public interface OnClickListenerInterface {
        void onItemClicked(TiktokBean work, int position);
    }
}
