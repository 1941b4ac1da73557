package com.drarinor.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from an address into an ImageView (Glide).
 */
public class ImageLoader {

    public static void load(Context context, ImageView imageView, String url) {
        Glide.with(context).load(url).into(imageView);
    }

    /** With a picture shown while loading and one shown when loading fails. */
    public static void loadWithIds(Context context, ImageView imageView, String url,
                                   int placeholderId, int errorId) {
        Glide.with(context).load(url).placeholder(placeholderId).error(errorId).into(imageView);
    }
}
