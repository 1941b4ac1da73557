/*
 * Adapts a list of store photos to a grid, optionally in edit mode with a trailing add cell and a
 * delete icon on each photo. getCount decides whether the add cell exists, and getView hands each
 * cell's holder the adapter, its position and the shared photo list. Tapping a photo opens an
 * album of all photo URLs at that index; tapping delete removes the photo from that same list,
 * refreshes the grid and then calls the optional delete listener. The list passed to the
 * constructor is the one changed on delete, so the caller sees removals.
 */
package com.cx580.paludina.functionModule.store.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.BaseImage;
import com.cx580.paludina.common.MainApplication;
import com.drarinor.image.ImageAlbumActivity;
import com.drarinor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 门店照片适配器
 */
public class StorePhotoGridAdapter extends BaseAdapter {
    /**
     * Photo cap in edit mode: once the list holds this many, the add cell is no longer shown.
     */
    public static final int MAX_PHOTOS = 9;
    /**
     * Held by reference; delete clicks remove items from this list directly.
     */
    private List<? extends BaseImage> photos;
    private View.OnClickListener addListener;
    private View.OnClickListener deleteListener;
    /**
     * Controls both whether an add cell is appended and whether delete icons are shown.
     */
    private boolean editable = false;
    private Activity activity;

    public StorePhotoGridAdapter(Activity activity, boolean editable,
                                 List<? extends BaseImage> photos) {
        this(activity, editable, photos, null, null);
    }

    /**
     * @param editable 可否编辑
     */
    public StorePhotoGridAdapter(Activity activity, boolean editable,
                                 List<? extends BaseImage> photos, View.OnClickListener addListener,
                                 View.OnClickListener deleteListener) {
        this.photos = photos;
        this.addListener = addListener;
        this.deleteListener = deleteListener;
        this.editable = editable;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // In edit mode the add cell is appended while fewer than 9 photos exist: 5 photos give 6
        // cells, 8 give 9, 9 give 9 with no add cell.
        if (editable) {
            //可编辑情况下
            return photos.size() > MAX_PHOTOS - 1 ? photos.size() : photos.size() + 1;
        } else {
            //非编辑状态
            return photos.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // The add cell's position is past the list end, so it yields null rather than an index
        // error.
        return photos.size() > position ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        // Cells are recycled through the view tag; each new holder is given the edit flag and both
        // listeners once.
        if (convertView == null) {
            convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_store_photo_grid_adapter, null);
            holder = new PhotoViewHolder(activity, editable, convertView, addListener, deleteListener);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // Binding always runs, because a recycled cell may switch between the add cell and a photo
        // cell.
        holder.bind(this, position, photos);
        return convertView;
    }

    /**
     * 门店照片列表的item holder
     */
    private static class PhotoViewHolder {
        ImageView deleteView;
        ImageView photoView;
        ImageView addView;
        View wholeLayout;

        private View.OnClickListener addListener;
        private View.OnClickListener deleteListener;
        private boolean editable = false;
        private Activity activity;

        public PhotoViewHolder(Activity activity, boolean editable,
                               View view, View.OnClickListener addListener, View.OnClickListener deleteListener) {
            this.photoView = (ImageView) view.findViewById(R.id.iv_body);
            this.deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            this.addView = (ImageView) view.findViewById(R.id.iv_defaultAdd);
            this.addListener = addListener;
            this.deleteListener = deleteListener;
            this.wholeLayout = view.findViewById(R.id.layout_whole);
            this.editable = editable;
            this.activity = activity;
        }

        public void bind(final StorePhotoGridAdapter adapter, final int position, final List<? extends BaseImage> photos) {
            // Any position at or past the list size is the add cell; with 3 photos in edit mode,
            // position 3 is the add cell.
            if (position >= photos.size()) {
                /**
                 * 新增状态，index超过数据长度，显示默认图
                 */
                deleteView.setVisibility(View.GONE);
                this.photoView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);

                // Without an add listener the add cell is shown but does nothing when tapped.
                if (addListener != null) {
                    addView.setOnClickListener(addListener);
                }
            } else {
                /**
                 * 正常显示
                 */
                BaseImage photo = photos.get(position);
                // Visibility is set in both branches because the holder may have shown the add
                // cell or a read-only photo before.
                if (editable) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }

                this.photoView.setVisibility(View.VISIBLE);
                addView.setVisibility(View.GONE);
                ImageLoader.load(MainApplication.getInstance(), this.photoView, photo.smallImageUrl);

                // The album gets every photo's full image URL, while the grid cell itself loads
                // the small URL.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ArrayList<String> imagesUrls = new ArrayList<String>();
                        for (BaseImage image : photos) {
                            imagesUrls.add(image.imageUrl);
                        }
                        ImageAlbumActivity.start(activity, imagesUrls, position);
                    }
                });

                // The position captured here is the one current at bind time, and delete relies on
                // the grid being rebound after each change.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes from the caller's list, then notifies so getCount and every cell
                        // reflect the shorter list before the callback runs.
                        photos.remove(position);
                        adapter.notifyDataSetChanged();
                        // The listener receives the delete icon view, not the cell, so it learns
                        // that a delete happened but not the position.
                        if (deleteListener != null) {
                            //回调
                            deleteListener.onClick(deleteView);
                        }
                    }
                });
            }
        }
    }

}
