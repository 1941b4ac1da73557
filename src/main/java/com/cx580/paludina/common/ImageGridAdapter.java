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
 * Photo grid of an activity's album: the small images, a tap opens the album on the full-size
 * images; in edit mode each photo has a delete button and an add cell follows the photos.
 */
public class ImageGridAdapter extends BaseAdapter {
    /** Once this many photos are in the grid, the add cell is no longer offered. */
    public static final int MAX_PHOTOS = 9;
    private Activity activity;
    private boolean editable;
    private List<BaseImage> images;
    private View.OnClickListener addListener;
    private View.OnClickListener deleteListener;

    /**
     * @param addListener    called by a tap on the add cell
     * @param deleteListener called after a photo was removed from the list
     */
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
        if (editable && images.size() < MAX_PHOTOS) {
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_store_photo_grid_adapter, parent, false);
        }
        ImageView photoView = (ImageView) convertView.findViewById(R.id.iv_body);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
        ImageView addView = (ImageView) convertView.findViewById(R.id.iv_defaultAdd);
        if (position >= images.size()) {
            photoView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            addView.setOnClickListener(addListener);
            return convertView;
        }
        addView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
        deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
        ImageLoader.load(activity, photoView, images.get(position).smallImageUrl);
        photoView.setOnClickListener(new View.OnClickListener() {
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
                    deleteListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
