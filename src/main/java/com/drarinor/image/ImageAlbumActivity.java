/*
 * Opens with a list of picture addresses and a start index passed as intent extras, shows each
 * address on its own ViewPager page through ImageLoader, and keeps a counter text in step with the
 * page shown. Each page is a fresh ImageView that closes the screen when tapped.
 */
package com.drarinor.image;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.applib.R;

import java.util.ArrayList;

/**
 * Shows pictures full screen, one page each, starting at a given one; a tap closes the album.
 */
public class ImageAlbumActivity extends Activity {

    static final String EXTRA_URLS = "imageUrls";
    static final String EXTRA_POSITION = "position";

    private ArrayList<String> urls;
    private TextView indexView;

    /**
     * The list and index travel as extras, so the screen can be rebuilt from its intent alone.
     */
    public static void start(Activity activity, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putStringArrayListExtra(EXTRA_URLS, imageUrls);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cxyimage_activity_album);
        urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
        // A missing extra gives an empty album rather than a null list.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        indexView = (TextView) findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its ImageView itself, so the match is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageAlbumActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                ImageLoader.load(ImageAlbumActivity.this, imageView, urls.get(position));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages that leave the kept range are removed and built again when they return,
                // loading their picture anew.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The index defaults to 0 and is shown without animation; the counter is set here directly
        // because the page listener reports only changes.
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        pager.setCurrentItem(position, false);
        showIndex(position);
    }

    private void showIndex(int position) {
        // One-based counter: index 2 in a five-picture list shows 3/5.
        indexView.setText((position + 1) + "/" + urls.size());
    }
}
