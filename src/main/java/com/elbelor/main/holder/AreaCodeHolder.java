/*
 * Shows one area code as a list row: initView inflates the row and keeps its two text views, which
 * RefreshUI then fills from the item.
 */
package com.elbelor.main.holder;

import android.view.View;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.basic.model.AreaCode;
import com.elbelor.util.Utils;

public class AreaCodeHolder extends BaseHolder<AreaCode> {

    private View view;
    private TextView code;
    private TextView country;

    @Override
    protected View initView() {

        view = View.inflate(Utils.getContext(), R.layout.areacode_listview, null);
        code = (TextView) view.findViewById(R.id.tv_code);
        country = (TextView) view.findViewById(R.id.tv_country);

        return view;
    }

    @Override
    protected void RefreshUI(AreaCode data) {
        // Needs initView to have run first, or these fields are still null.
        code.setText(data.getCode());
        country.setText(data.getCountry());
    }
}
