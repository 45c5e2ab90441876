/*
 * Image button whose tint follows its enabled state, with the disabled and enabled colours each
 * picked by screen orientation through DownloadUtil.isPortrait.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.common.DownloadUtil;

public class ImageViewButton extends com.rey.material.widget.ImageView {

	public ImageViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void setEnabled(boolean isEnabled) {
		// The tint is reapplied on every call, after the base state change, so it matches the
		// orientation at that moment.
		super.setEnabled(isEnabled);
		if (!isEnabled) {
			if (DownloadUtil.isPortrait(getContext())) {
				setColorFilter(Color.parseColor("#8f8f91"));
			} else {
				setColorFilter(Color.parseColor("#a9a9aa"));
			}
		} else {
			if (DownloadUtil.isPortrait(getContext())) {
				setColorFilter(Color.parseColor("#000000"));
			} else {
				setColorFilter(Color.parseColor("#ffffff"));
			}
		}
	}

}
