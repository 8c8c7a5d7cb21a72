/*
 * Shows the entries of one function group, chosen by the sid extra and optionally filtered by
 * limitStr, as a multiple-choice list, and caps how many can be checked at the count extra. A map
 * keyed by list position tracks the chosen rows, each stored as its displayed name and function_id
 * joined by %. The sure button joins those values with - and returns them as RESULT_OK with isNull
 * false. With nothing chosen it finishes without setting a result, and the back button also just
 * finishes.
 */
package com.elbelor.basic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.basic.dao.FunctionDAO;
import com.elbelor.basic.model.FunctionItem;
import com.elbelor.main.BaseActivity;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SidFunctionActivity  extends BaseActivity  implements View.OnClickListener{
    ImageView img_back;
    TextView sure;
    private TextView tv_title;
    private ArrayList<FunctionItem> items;
    /**
     * Keys are list positions; values take the form name%function_id, so a row shown as X with id
     * 12 maps to X%12.
     */
    private HashMap<Integer, String> map = new HashMap<Integer, String>();
    private String limitStr = "";
    private int sid;

    private ListView listView;
    private String title;
    private String[] strs;
    private int count;

    private String language = "zh";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_activity);
        language = MultiLanguages.getAppLanguage(Utils.getContext()).getLanguage();
        System.out.println("---SidFunctionActivity-------language:"+language);
        // A missing sid extra falls back to the field's current value, 0.
        sid = getIntent().getIntExtra("sid", sid);
        title = getIntent().getStringExtra("title");
        // The default cap here is 3, while FunctionActivity always forwards its own count (default
        // 1).
        count = getIntent().getIntExtra("count", 3);
        if(getIntent().getStringExtra("limitStr")!=null){
            limitStr = getIntent().getStringExtra("limitStr");
        }
        TextView textView = (TextView) findViewById(R.id.sure);
        textView.setText(getString(R.string.sure));
        textView.setVisibility(View.VISIBLE);
        // Runs after sid, title and limitStr are read, because it uses them to title the screen
        // and to query the DAO.
        intview();
    }
    private void intview() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(title);
        img_back = (ImageView) findViewById(R.id.img_back);
        sure = (TextView) findViewById(R.id.sure);
        img_back.setOnClickListener(this);
        sure.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView1);
        if(limitStr.equals("")){
            items = FunctionDAO.getInstance().getFunctionIdAndName(sid);
        }else{
            items = FunctionDAO.getInstance().getLimitFunctionIdAndName(sid, limitStr);
        }
        // strs runs parallel to items index by index, so one list position indexes both the label
        // and its FunctionItem.
        strs = new String[items.size()];
        for (int i = 0; i < strs.length; i++) {
            if(language==null || language.equals("zh")){
                strs[i] = items.get(i).function_zh;
            }else{
                strs[i] = items.get(i).function_en;
            }
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,strs);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A tap on an already chosen row removes it from the map; the ListView has already
                // cleared its check.
                if(map.containsKey(pos)){
                    map.remove(pos);
                }else{
                    // ListView updates the check state before calling this listener, so the tapped
                    // row is already counted. With count 3, a fourth check gives 4 > 3, so the row
                    // is unchecked again and is not added to map.
                    if(listView.getCheckedItemCount()>count){
                        listView.setItemChecked(pos, false);
                        String message = "";
                        if(language==null || language.equals("zh")){
                            message +="最多只能选" + count + "项！";
                        }else{
                            message +="You can only select a maximum of " + count + " options!";
                        }
                        Toaster.show(message);
                    }else{
                        map.put(pos, strs[pos] + "%" +items.get(pos).function_id);
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_back) {
            finish();
        } else if (id == R.id.sure) {
            // HashMap iteration order is unspecified, so the entries need not follow list order;
            // two choices give, for example, X%12-Y%34 once the trailing - is cut.
            Iterator iterator = map.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            while(iterator.hasNext()){
                sb.append(map.get(iterator.next())+"-");
            }
            String str = sb.toString();
            // An empty selection leaves the result unset, so the caller receives RESULT_CANCELED
            // and FunctionActivity stays open.
            if(!str.equals("")){
                str = str.substring(0, str.lastIndexOf("-"));
                setResult(-1, new Intent().putExtra("isNull", false).putExtra("data", str));
            }
            finish();
        }
    }
}
