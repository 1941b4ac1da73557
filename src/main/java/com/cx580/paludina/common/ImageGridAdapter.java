package com.cx580.paludina.common;

import android.app.Activity;
import android.view.View;

import com.cx580.paludina.functionModule.store.view.StorePhotoGridAdapter;

import java.util.List;

/**
 * Photo grid of an activity's album: the store's photo grid over the activity's images.
 */
public class ImageGridAdapter extends StorePhotoGridAdapter {

    public ImageGridAdapter(Activity activity, boolean editable, List<BaseImage> images,
                            View.OnClickListener addListener, View.OnClickListener deleteListener) {
        super(activity, editable, images, addListener, deleteListener);
    }
}
