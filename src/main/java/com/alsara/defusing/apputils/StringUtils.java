package com.alsara.defusing.apputils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    private static final String SEPARATOR = ";;";

    /**
     * Joins the texts with ";;", the separator of the resource lists; splitString reverses it.
     */
    public static String joinStringArray(List<String> texts) {
        return TextUtils.join(SEPARATOR, texts);
    }

    public static ArrayList<String> splitString(String text) {
        return new ArrayList<String>(Arrays.asList(text.split(SEPARATOR, -1)));
    }

    /**
     * Index of text among items, or 0, the placeholder position, when it is not there.
     */
    public static int findSpinnerSelection(List<String> items, String text) {
        int position = items.indexOf(text);
        return position < 0 ? 0 : position;
    }
}
