/*
 * Shows job functions as a list grouped under category headers, built from FunctionDAO data (the
 * full set, or a set filtered by the limitStr extra), and lets the user open one entry. Tapping a
 * row starts SidFunctionActivity with request code 0, passing it the sid, a localized title, count
 * and limitStr. When that screen returns RESULT_OK, its data string is passed back to this
 * screen's caller with isNull false. The sure button instead returns isNull true with no data, and
 * it is labelled as the no-limit choice when the isSearch extra is set.
 */
package com.elbelor.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.language.MultiLanguages;
import com.elbelor.R;
import com.elbelor.basic.dao.FunctionDAO;
import com.elbelor.basic.model.Function;
import com.elbelor.basic.model.FunctionItem;
import com.elbelor.main.BaseActivity;
import com.elbelor.util.Utils;

import java.util.ArrayList;

public class FunctionActivity extends BaseActivity  implements View.OnClickListener{
    ImageView img_back;
    TextView sure;
    private TextView tv_title;
    private FunctionAdapter mCustomBaseAdapter;
    /**
     * Filter passed to the DAO; the empty default makes getData use the unfiltered query, and the
     * value is forwarded unchanged to the next screen.
     */
    private String limitStr = "";
    /**
     * Selection cap read from the count extra (default 1) and forwarded to SidFunctionActivity,
     * which refuses checks beyond it.
     */
    private int count;

    /**
     * Replaced in onCreate by the app language; null or "zh" picks Chinese titles, any other value
     * picks English.
     */
    private String language = "zh";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_activity);
        language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        System.out.println("---FunctionActivity-------language:"+language);
        ListView listView1 = (ListView) findViewById(com.elbelor.R.id.listView1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.job_choice_of_function));
        img_back = (ImageView) findViewById(R.id.img_back);
        sure = (TextView) findViewById(R.id.sure);
        sure.setText(getString(R.string.sure));
        img_back.setOnClickListener(this);
        sure.setOnClickListener(this);
        if(getIntent().getBooleanExtra("isSearch", false)){
            sure.setText(getString(R.string.job_unlimited));
            sure.setVisibility(View.VISIBLE);
        }
        if(getIntent().getStringExtra("limitStr")!=null){
            limitStr = getIntent().getStringExtra("limitStr");
        }
        count = getIntent().getIntExtra("count", 1);
        // Must run after limitStr is read above, since getData chooses its query from it.
        ArrayList<Function> items = getData();
        mCustomBaseAdapter = new FunctionAdapter(this, items);
        listView1.setAdapter(mCustomBaseAdapter);
        listView1.setOnItemClickListener(new ItemClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result leaves this screen open, including the cancel
        // that SidFunctionActivity produces when nothing was checked.
        if(requestCode==0){
            if(resultCode==-1){
                setResult(-1, new Intent().putExtra("isNull", false).putExtra("data", data.getStringExtra("data")));
                finish();
            }
        }
    }
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position,
                                long arg3) {
            //			跳到所属id的功能
            Intent i = new Intent();
            i.putExtra("count", count);
            i.putExtra("limitStr", limitStr);
            // The adapter maps the flat list position to the FunctionItem shown there, and its sid
            // decides what SidFunctionActivity loads.
            i.putExtra("sid", mCustomBaseAdapter.getItem(position).sid);
            if(language==null || language.equals("zh")){
                i.putExtra("title", mCustomBaseAdapter.getItem(position).function_zh);
            }else{
                i.putExtra("title", mCustomBaseAdapter.getItem(position).function_en);
            }
            i.setClass(getApplicationContext(), SidFunctionActivity.class);
            startActivityForResult(i,0);
        }
    }
    private ArrayList<Function> getData() {
        ArrayList<Function> items = new ArrayList<Function>();
        FunctionItem[][] functions = null;
        if(limitStr.equals("")){
            functions = FunctionDAO.getInstance().getFunctions();
        }else{
            functions = FunctionDAO.getInstance().getLimitFunctions(limitStr);
        }
        // Row 0 holds the category headers; row i+1 holds the entries of category i
        for (int i = 0; i < functions.length-1; i++) {
            // With n rows there are n-1 categories: for three rows, header functions[0][0] gets
            // the entries of functions[1], and functions[0][1] gets those of functions[2].
            Function item = new Function(functions[0][i]);
            for (int j = 0; j < functions[i+1].length; j++) {
                item.addItem(functions[i+1][j]);
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.sure) {
            // Finishing with isNull true and no data tells the caller that no specific function
            // was chosen.
            setResult(-1, new Intent().putExtra("isNull", true));
            finish();
        }
    }
}
