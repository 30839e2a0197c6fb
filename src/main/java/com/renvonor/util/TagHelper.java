package com.renvonor.util;

import android.util.SparseArray;
import android.view.View;

/**
 * Keyed view tags with small int keys. View.setTag(int, Object) only takes resource ids, so the
 * values are kept in a map stored as the view's plain tag.
 */
public class TagHelper {

    private TagHelper() {
    }

    public static void setTag(View view, int key, Object value) {
        Object tag = view.getTag();
        Tags tags;
        if (tag instanceof Tags) {
            tags = (Tags) tag;
        } else {
            tags = new Tags();
            view.setTag(tags);
        }
        tags.put(key, value);
    }

    /**
     * The value set under key, or null when there is none.
     */
    public static Object getTag(View view, int key) {
        Object tag = view.getTag();
        if (tag instanceof Tags) {
            return ((Tags) tag).get(key);
        }
        return null;
    }

    private static class Tags extends SparseArray<Object> {
    }
}
