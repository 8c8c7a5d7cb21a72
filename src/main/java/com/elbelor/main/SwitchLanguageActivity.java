/*
 * Two buttons pick Chinese or English. onClick stores the choice through MultiLanguages, restarts
 * the app at LoginActivity in a fresh task and finishes this page.
 */
package com.elbelor.main;

import android.os.Bundle;
import android.view.View;

import com.elbelor.R;
import com.hjq.language.MultiLanguages;

import java.util.Locale;

/**
 * 切换语言: 中文或英文, 由 MultiLanguages 保存并应用
 */
public class SwitchLanguageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);
        findViewById(R.id.btn_chinese).setOnClickListener(this);
        findViewById(R.id.btn_english).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than btn_chinese counts as English; only the two buttons have this
        // listener.
        Locale locale = v.getId() == R.id.btn_chinese ? Locale.CHINA : Locale.ENGLISH;
        MultiLanguages.setAppLanguage(this, locale);
        // 重新打开登录界面, 让新语言生效
        startActivity(new android.content.Intent(this, LoginActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // CLEAR_TASK has already removed the other pages of the old task, so no page is left in
        // the previous language.
        finish();
    }
}
