package com.elbelor.util;

import java.text.Collator;
import java.util.Locale;

public class SortUtils {

    /** 1 when a sorts after b, -1 when before, 0 when equal; Chinese text sorts by pinyin. */
    public static int singleSort(String a, String b) {
        return Integer.signum(Collator.getInstance(Locale.CHINA).compare(a, b));
    }
}
