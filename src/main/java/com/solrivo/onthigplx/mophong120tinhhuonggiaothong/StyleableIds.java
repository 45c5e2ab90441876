package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

/**
 * Attribute sets read by the custom views. obtainStyledAttributes needs them in ascending id order:
 * attrs.xml declares typefaceFont before textSize.
 */
public class StyleableIds {
    /** 0: typefaceFont (font file name under assets/fonts/), 1: textSize. */
    public static final int[] customFontAttrs = {R.attr.typefaceFont, R.attr.textSize};
}
