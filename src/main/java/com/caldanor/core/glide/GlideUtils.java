/*
 * Thin wrappers that load a URL into an ImageView with Glide.
 */
package com.caldanor.core.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideUtils {
    public static void loadImage(Context context, String url, int placeholderRes, ImageView iv) {
        // The placeholder also stands in when loading fails.
        Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes).into(iv);
    }

    public static void loadWithPlaceholderDrawable(Context context, String url, float thumbnail, Drawable placeholder, ImageView iv) {
        // thumbnail is a size multiplier: 0.1f first shows a tenth-size image while the full one
        // loads. No error image is set here.
        Glide.with(context).load(url).thumbnail(thumbnail).placeholder(placeholder).into(iv);
    }
}
