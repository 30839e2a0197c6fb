package com.renvonor.common;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvonor.util.Logger;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

/**
 * Font helpers: swaps one of Typeface's static faces for a font from assets, and applies a
 * typeface to every TextView under a layout.
 */
public class FontsOverride {

    private FontsOverride() {
    }

    /**
     * Replaces the static Typeface field named staticTypefaceFieldName (e.g. "SERIF") with the
     * font at fontAssetName, so views using that family draw with the asset font. Failures are
     * logged and leave the system face in place.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface regular;
        try {
            regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        } catch (RuntimeException e) {
            Logger.e("font asset not loaded: " + fontAssetName, e);
            return;
        }
        replaceFont(staticTypefaceFieldName, regular);
    }

    /**
     * Sets typeface on every TextView in root and its descendants.
     */
    public static void applyFont(ViewGroup root, Typeface typeface) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                applyFont((ViewGroup) child, typeface);
            }
        }
    }

    private static void replaceFont(String staticTypefaceFieldName, Typeface newTypeface) {
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, newTypeface);
            return;
        } catch (Exception e) {
            Logger.w("cannot replace Typeface." + staticTypefaceFieldName + ": " + e);
        }
        // Families created by name ("serif", ...) are looked up in the system font map, so the
        // font is also put there when the static field itself cannot be changed.
        try {
            Field mapField = Typeface.class.getDeclaredField("sSystemFontMap");
            mapField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fontMap = (Map<String, Typeface>) mapField.get(null);
            fontMap.put(staticTypefaceFieldName.toLowerCase(Locale.US), newTypeface);
        } catch (Exception e) {
            Logger.w("cannot replace system font " + staticTypefaceFieldName + ": " + e);
        }
    }
}
