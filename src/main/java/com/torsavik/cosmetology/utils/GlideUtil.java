package com.torsavik.cosmetology.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide, tied to the lifecycle of the view's screen.
 */
public class GlideUtil {

    private GlideUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).load(url).into(imageView);
    }
}
