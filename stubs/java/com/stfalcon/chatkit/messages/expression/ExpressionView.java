// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages.expression;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.stfalcon.chatkit.messages.widget.GridViewPager;
import com.stfalcon.chatkit.messages.widget.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji panel: one page per set of Expressions (23 emoji and a delete key). A click writes the
 * emoji's "[EXP/name]" token, shown as its picture, at the cursor of the EditText given by
 * setEditText; the delete key removes the token (or character) before the cursor.
 */
public class ExpressionView extends GridViewPager {
    private static final Pattern LAST_TOKEN = Pattern.compile("\\[EXP/[^\\[\\]]+\\]$");
    private static final String DEL = "DEL";
    private EditText editText;

    public ExpressionView(Context context) {
        super(context);
        build();
    }

    public ExpressionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        columns = 8;
        iconDp = 28;
        showTitles = false;
        int[][] imgs = {Expressions.expressionImgs, Expressions.expressionImgs1, Expressions.expressionImgs2, Expressions.expressionImgs3};
        String[][] names = {Expressions.expressionImgNames, Expressions.expressionImgNames1, Expressions.expressionImgNames2, Expressions.expressionImgNames3};
        final List<Model> models = new ArrayList<>();
        for (int set = 0; set < imgs.length; set++) {
            for (int i = 0; i < imgs[set].length; i++) models.add(new Model(names[set][i], imgs[set][i]));
        }
        setPageSize(Expressions.expressionImgs.length);
        setGridItemClickListener((page, position, token) -> onExpression(token));
        init(models);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * Asks for the panel without its gif page. The stand-in never shows one (the gif tokens of
     * Expressions.expressionImgNamesGif2 have no pictures), so there is nothing to hide.
     */
    public void setNoGif() {
    }

    private void onExpression(String token) {
        if (editText == null) return;
        Editable text = editText.getText();
        int cursor = Math.max(0, editText.getSelectionStart());
        if (DEL.equals(token)) {
            if (cursor == 0) return;
            Matcher m = LAST_TOKEN.matcher(text.subSequence(0, cursor));
            text.delete(m.find() ? m.start() : cursor - 1, cursor);
        } else {
            CharSequence shown = ExpressionUtil.getText(getContext(), token);
            text.insert(cursor, shown != null ? shown : token);
        }
    }
}
