package com.cx580.paludina.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cx580.paludina.R;
import com.drarinor.image.ImageAlbumActivity;
import com.drarinor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of images (small image shown, full images in the album on tap). When editable, each image
 * has a delete button and an add cell follows the images until MAX_IMAGES is reached.
 */
public class ImageGridAdapter extends BaseAdapter {
    public static final int MAX_IMAGES = 9;
    private final Activity activity;
    private final boolean editable;
    private final List<BaseImage> images;
    private final View.OnClickListener addListener;
    private final View.OnClickListener deleteListener;

    public ImageGridAdapter(Activity activity, boolean editable, List<BaseImage> images,
                            View.OnClickListener addListener, View.OnClickListener deleteListener) {
        this.activity = activity;
        this.editable = editable;
        this.images = images;
        this.addListener = addListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        if (editable && images.size() < MAX_IMAGES) {
            return images.size() + 1;
        }
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_grid_adapter, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_body);
        final ImageView deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
        ImageView addView = (ImageView) convertView.findViewById(R.id.iv_defaultAdd);

        if (position >= images.size()) {
            imageView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(addListener);
            return convertView;
        }

        addView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        ImageLoader.load(activity, imageView, images.get(position).smallImageUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<String>();
                for (BaseImage image : images) {
                    urls.add(image.imageUrl);
                }
                ImageAlbumActivity.start(activity, urls, position);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.remove(position);
                notifyDataSetChanged();
                if (deleteListener != null) {
                    deleteListener.onClick(deleteView);
                }
            }
        });
        return convertView;
    }
}
