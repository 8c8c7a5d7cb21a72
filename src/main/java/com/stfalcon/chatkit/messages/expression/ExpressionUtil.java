/*
 * Replaces expression codes in text with inline drawable images. getText supplies a fixed pattern,
 * and getExpressionString compiles it case-insensitively. dealExpression places one ImageSpan per
 * call, then recurses from the end of that match. Any exception stops processing, but spans
 * already set stay on the returned string.
 */
package com.stfalcon.chatkit.messages.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;

import com.stfalcon.chatkit.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start)
            throws Exception {
        Matcher matcher = patten.matcher(spannableString);
        // Each call rescans from index 0 and skips matches that begin before start.
        while (matcher.find()) { // 找到一个表情就退出，剩下的交给递归去做
            String key = matcher.group(); // 得到文本对应的匹配串（通配符）
            // 跳过起始位置之前的匹配
            if (matcher.start() < start) {
                continue;
            }
            // The name is the text between the first '/' and the first ']', e.g. "[EXP/ee_smile]"
            // gives "ee_smile". If there is no '/', the index becomes 0, the name keeps the
            // brackets, and the field lookup fails and skips it.
            String filename = key.substring(key.indexOf("/")+1, key.indexOf("]")); // 从匹配串中取出表情资源名
            //获取str的值该名称，相当于R.drawable.**
            Field field;
            try {
                field = R.drawable.class.getDeclaredField(filename);
            } catch (NoSuchFieldException e) {
                continue;
            }
            //通过反射，获取id--相当于获取图片路径
            int resId = Integer.parseInt(field.get(null).toString());
            if (resId == 0) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            Matrix matrix = new Matrix();
            // A 1x1 scale keeps the bitmap at its original size.
            matrix.postScale(1, 1);
            Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            ImageSpan imageSpan = new ImageSpan(context, resizeBmp);
            // 得到表情的开始位置和结束为止
            int end = matcher.start() + key.length();
            // 通过imageSpan来替换之前的文字信息
            spannableString.setSpan(imageSpan, matcher.start(), end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The recursion handles the rest of the text, and the break ends this call, so each
            // call places at most one span.
            if (end < spannableString.length()) {// 判断结束位置是否超过text总长度，如果没有则对后面的部分递归调用.
                dealExpression(context, spannableString, patten, end);
            }
            break;
        }
    }

    public static SpannableString getExpressionString(Context context, String str, String zhengze) {
        SpannableString spannableString = new SpannableString(str);
        // 通过传入的正则表达式来生成一个pattern
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, sinaPatten, 0);
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    public static SpannableString getText(Context context, String str) {
    	SpannableString spannableString = null;
    	try {
    		// Matches one character, one or more of E/X/P, one character, two letters, an
    		// underscore, then letters and ']'.
    		spannableString = getExpressionString(context, str, ".[EXP]+.[a-z]{2}_[a-z]+]");
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	
    	return spannableString;
    }
}
