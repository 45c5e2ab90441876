package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.rey.material.widget.Button;

import app.common.AdHelper;
import app.common.Preferences;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.StyleableIds;

/**
 * Button that reads a font name and a text size from StyleableIds.customFontAttrs in XML, then
 * scales the size by the user's font_setting_size.
 */
public class CustomButton extends Button {
    /** Text size in pixels (-1 = not set) */
    private int textSizePx = -1;

    public CustomButton(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        applyTypefaceAttribute(ctx, attr);
        applyTextSizeAttribute(ctx, attr);
    }

    /** Applies typeface font setting from XML attributes. */
    private void applyTypefaceAttribute(Context ctx, AttributeSet attr) {
        TypedArray ta = ctx.obtainStyledAttributes(attr, StyleableIds.customFontAttrs);
        String fontName = ta.getString(0); // typefaceFont
        setTypefaceFromAsset(ctx, fontName);
        ta.recycle();
    }

    /** Applies textSize setting from XML attributes. */
    private void applyTextSizeAttribute(Context ctx, AttributeSet attr) {
        TypedArray ta = ctx.obtainStyledAttributes(attr, StyleableIds.customFontAttrs);
        // A size of 0 means the attribute is absent. The inherited size is then left as is, and
        // textSizePx stays -1.
        int size = ta.getDimensionPixelSize(1, 0); // textSize
        if (size > 0) {
            textSizePx = size;
            setScaledTextSize(ctx, textSizePx);
        }
        ta.recycle();
    }

    /**
     * Try to set typeface from assets/fonts
     * @return true if load success, false otherwise
     */
    public boolean setTypefaceFromAsset(Context ctx, String fontName) {
        Typeface tf;
        try {
            // A null name falls back to fonts/sans_regular.ttf. A missing or bad asset is logged
            // and returns false, leaving the current typeface in place.
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/"
                    + (fontName == null ? "sans_regular" : fontName)  + ".ttf");
        } catch (Exception e) {
            Log.e("TextView", "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }

    /** Sets the text size scaled to user setting, in pixels. */
    public void setScaledTextSize(Context context, int sizePx) {
        // The XML size is shifted by dpToPx(setting + 1) − dpToPx(3). With setting 2 the terms
        // cancel and the XML size is kept; lower settings shrink it and higher ones grow it.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                sizePx - AdHelper.dpToPx(context, 3f) + AdHelper.dpToPx(context, Preferences.getInt("font_setting_size") + 1));
    }
}
