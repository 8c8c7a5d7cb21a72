package com.elbelor.main.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's tab and chat fragments. mActivity and mContext are the host activity, set in
 * onAttach, so they are usable from onCreateView on and stay set after the fragment detaches.
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * Marker for the activities that host these fragments and take gallery results for them.
     * It declares nothing: the hosts forward onActivityResult to the fragment themselves.
     */
    public interface OnGalleryResultListener {
    }
}
