/*
 * Sets the shared action bar title to the center text, hides both side buttons, then inflates the
 * center layout. It holds no data or state.
 */
package com.elbelor.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.elbelor.R;

public class CenterFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBarView();
        return inflater.inflate(R.layout.main_center_fragment, container, false);
    }

    /**
     * Uses the same custom action bar ids as AboFragment. Unlike AboFragment, it does not call
     * show, so the bar keeps whatever visibility it already had.
     */
    private void initActionBarView(){
        ActionBar mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        TextView title = (TextView) mActionBar.getCustomView().findViewById(R.id.title);
        title.setText(getResources().getString(R.string.main_frag_center));

        ImageButton tl = (ImageButton)mActionBar.getCustomView().findViewById(R.id.left_btn1);
        tl.setVisibility(View.GONE);

        ImageButton tr = (ImageButton)mActionBar.getCustomView().findViewById(R.id.right_btn1);
        tr.setVisibility(View.GONE);
    }
}
