package com.afollestad.materialcamera.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps a tag list in one TEXT column: the tags joined by a separator no tag contains, and back.
 */
public class StringUtil {

    private static final String SEPARATOR = "__,__";

    public static String convertArrayToString(ArrayList<String> array) {
        if (array == null || array.isEmpty()) {
            return null;
        }
        return TextUtils.join(SEPARATOR, array);
    }

    public static ArrayList<String> convertStringToArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(SEPARATOR)));
    }
}
