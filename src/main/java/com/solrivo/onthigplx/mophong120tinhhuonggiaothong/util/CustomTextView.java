package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.rey.material.widget.TextView;

import app.common.DownloadUtil;
import app.common.Preferences;
import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.StyleableIds;

public class CustomTextView extends TextView {
    private int textSizePx = -1; // text size from XML attributes (px), -1 if not set

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypefaceAttribute(context, attrs);
        // Runs after the typeface is applied. The size is only set when XML gives a positive
        // textSize.
        applyTextSizeAttribute(context, attrs);
    }

    /** Applies typeface font setting from XML attributes. */
    private void applyTypefaceAttribute(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.customFontAttrs);
        String fontName = ta.getString(0); // typefaceFont
        setTypefaceFromAsset(context, fontName);
        ta.recycle();
    }

    /** Applies textSize setting from XML attributes. */
    private void applyTextSizeAttribute(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.customFontAttrs);
        // A size of 0 means the attribute is absent. The inherited size is then left as is, and
        // textSizePx stays -1, so refreshTextSize skips this view.
        int size = ta.getDimensionPixelSize(1, 0); // textSize
        if (size > 0) {
            textSizePx = size;
            setScaledTextSize(context, textSizePx);
        }
        ta.recycle();
    }

    /** Re-applies the scaled text size if one was set. */
    public void refreshTextSize() {
        // Re-reads font_setting_size, so calling this applies a changed setting. Views without an
        // XML size are never resized here.
        if (textSizePx > 0) setScaledTextSize(getContext(), textSizePx);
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
                    + (fontName == null ? "sans_regular" : fontName) + ".ttf");
        } catch (Exception e) {
            Log.e("TextView", "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }

    /** Sets the text size scaled to user setting, in pixels. */
    public void setScaledTextSize(Context ctx, int sizePx) {
        // Same formula as CustomButton, using the int DownloadUtil.dpToPx. With setting 2 the two
        // dpToPx terms cancel and the XML size is kept unchanged.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                sizePx - DownloadUtil.dpToPx(ctx, 3) + DownloadUtil.dpToPx(ctx, Preferences.getInt("font_setting_size") + 1));
    }
}
