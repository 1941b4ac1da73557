/*
 * Lists activity templates as full-width images in a ListView so the user can pick one to create a
 * new activity. onCreate sets the page name and title, attaches the adapter, then loadModels
 * fetches every template through HuoDongTasks.loadAllActivities and, on success, replaces the
 * models list that the adapter reads. Tapping a template opens the matching edit page in add mode,
 * with an extra PermissionManager.isMchPermissionType check for isOldUserDriveNewUserType
 * templates, and then calls finishIfAllowed. A failed load leaves the current list as it is.
 */
package com.cx580.paludina.functionModule.huoDong.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cx580.paludina.R;
import com.cx580.paludina.common.MainApplication;
import com.cx580.paludina.common.StateActivity;
import com.cx580.paludina.functionModule.huoDong.HuoDongTasks;
import com.cx580.paludina.functionModule.huoDong.model.HuoDongModel;
import com.cx580.paludina.functionModule.permission.PermissionManager;
import com.cx580.paludina.util.InputValidator;
import com.drarinor.applib.callback.LoadingCallback;
import com.drarinor.applib.callback.Result;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动模板选择Activity
 */
public class HuoDongModelListActivity extends StateActivity {

    private ListView listView;
    private ModelListAdapter adapter;
    private List<HuoDongModel> models = new ArrayList<>();

    public static void start(Activity activity) {
        // A null caller is ignored, and no page is opened.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, HuoDongModelListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String title = getResources().getString(R.string.page_name_huodong_create);
        // The page name is set from the same string that initTitleBar later shows.
        setPageName(title);

        setContentView(R.layout.activity_huodong_model_list);
        initTitleBar(title);

        initViews();
        initEmptyState();

        loadModels();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);

        adapter = new ModelListAdapter();
        listView.setAdapter(adapter);
    }

    private void initEmptyState() {

    }

    @Override
    public void onClick(View v) {
        // Throttled clicks are dropped before the superclass handles them.
        if (InputValidator.isThrottled()) {
            return;
        }
        v.getId();
        super.onClick(v);
    }

    private void loadModels() {
        HuoDongTasks.loadAllActivities(new LoadingCallback(HuoDongModelListActivity.this) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                Result result = (Result) data;
                // A failed result changes nothing, so templates from any earlier successful load
                // stay on screen.
                if (result.success) {
                    // Raw cast; the task must deliver a List of HuoDongModel in data on success.
                    List<HuoDongModel> modelsResult = (List<HuoDongModel>) result.data;
                    // Replaces rather than appends, so repeated loads never duplicate templates.
                    models.clear();
                    models.addAll(modelsResult);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class ModelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return models.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; no stable ids come from the models.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ModelViewHolder holder = null;
            // Recycled rows keep their holder in the view tag, so the image sizing in the holder
            // constructor runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.item_huo_dong_model_list_adapter, null);
                holder = new ModelViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ModelViewHolder) convertView.getTag();
            }
            holder.bind(position);

            return convertView;
        }
    }

    private class ModelViewHolder {
        ImageView imageView;
        View topLine, bottomLine;
        View itemView;

        public ModelViewHolder(View convertView) {
            this.itemView = convertView;

            this.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            this.topLine = convertView.findViewById(R.id.line_top);
            this.bottomLine = convertView.findViewById(R.id.view_bottom);

            // Width is the screen width minus 30 dp; height keeps a 690:460 ratio, e.g. width 1020
            // px gives 1020*460/690 = 680 px, with integer division truncating.
            int width = DensityUtils.getScreenWidth(activity) - DensityUtils.dpToPx(activity, 30.0F);
            int height = width * 460 / 690;
            // These params take effect only if the image's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
        }

        private void bind(int position) {
            final HuoDongModel model = models.get(position);
            // runOnUiThread runs the load at once when already on the main thread, and posts it
            // there otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadWithIds(activity, imageView, model.backgroundUrl, R.drawable.img_huodong_model_list_item_loading, R.drawable.img_huodong_model_list_item_error);
                }
            });
            // Top line only on the first row, bottom line only on the last; a single template
            // shows both.
            if (position == 0) {
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }

            if (position == models.size() - 1) {
                bottomLine.setVisibility(View.VISIBLE);
            } else {
                bottomLine.setVisibility(View.GONE);
            }

            // Rebound on every getView, so a recycled row opens the template at its current
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isOldUserDriveNewUserType()) {
                        if (PermissionManager.isMchPermissionType()) {
                            HuoDongEditLaoLaXinActivity.start(activity, model, HuoDongEditLaoLaXinActivity.PageMode.ADD);
                        } else {
                            // Without permission the page stays open, since the return skips
                            // finishIfAllowed.
                            ToastUtils.showToastQuick("无权限使用该功能");
                            return;
                        }
                    } else {
                        HuoDongEditActivity.start(activity, model, HuoDongEditActivity.PageMode.ADD);
                    }
                    // Runs only after an edit page has been started.
                    finishIfAllowed();
                }
            });
        }
    }
}
