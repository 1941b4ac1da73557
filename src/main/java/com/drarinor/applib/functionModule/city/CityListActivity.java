/*
 * City picker screen. A caller hands a PickRequest to start, which finishes an earlier picker
 * registered for that same request, stores the request in the static pendingRequest and launches
 * the page. onCreate registers the page, wires the views and runs LoadCityTask, which builds the
 * list off the main thread and passes it to filterCities. Each search keystroke refilters
 * allCities into the sorted displayedCities shown by the adapter. A tap passes the city's name and
 * area code to the request's listener and then finishes. Since pendingRequest is static, every
 * open page reads the request from the most recent start call.
 */
package com.drarinor.applib.functionModule.city;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarinor.applib.R;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactItemComparator;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListViewImpl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 选择城市页
 *
 */
public class CityListActivity extends Activity implements  View.OnClickListener {

    private static final String TAG = "CityListActivity";
    private static final int MAX_ITEMS = 10;
    public static final String EXTRA_CITY_NAME = "cityName";
    public static final String EXTRA_CITY_CODE = "cityCode";

    /**
     * The map is held strongly only by the page that created it, so get() may return null once
     * that page is gone and every read checks for that.
     */
    private static WeakReference<Map<PickRequest, CityListActivity>> activityRegistry;
    /**
     * Written by start before launching; registerActivity and deliverResult read it later, so a
     * newer start call replaces the request seen by any page still open.
     */
    public static PickRequest pendingRequest;

    /**
     * allCities keeps the full loaded list; displayedCities is the filtered view that the adapter
     * was built on, so it is cleared and refilled in place, never replaced.
     */
    private List<ContactItem> allCities = new ArrayList<>();
    private List<ContactItem> displayedCities;

    private View rootView;
    /**
     * This strong reference keeps the registry map alive while this page exists, which is what
     * lets the static weak reference still resolve to it.
     */
    private Map<PickRequest, CityListActivity> heldRegistry;
    private View.OnLayoutChangeListener layoutListener;
    private ContactListViewImpl listView;
    private CityAdapter adapter;
    private EditTextCheckable searchInput;

    /**
     * This is passed to buildCityList as the located city. It is never assigned another value
     * here, so no current-location entry gets added.
     */
    private String locatedCity = ""; // 定位城市


    public static void start(Activity activity, PickRequest request) {
        // A dead caller activity or a null request is ignored without launching anything.
        if (!AppUtils.isActivityAlive(activity) || request == null) {
            return;
        }
        Map<PickRequest, CityListActivity> registry = activityRegistry != null ? activityRegistry.get() : null;
        // PickRequest does not override equals or hashCode, so only the same request instance
        // finds an earlier page. The registry is dropped so that the new page builds a fresh one.
        if (registry != null) {
            CityListActivity previous = registry.get(request);
            if (AppUtils.isActivityAlive(previous)) {
                previous.finish();
            }
            activityRegistry = null;
            pendingRequest = null;
        }
        pendingRequest = request;
        activity.startActivity(new Intent(activity, CityListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.city_activity_citylist, null);
        setContentView(rootView);
        // registerActivity may call finish when no request is pending, but the rest of onCreate
        // still runs.
        registerActivity();
        initViews();   //init listview

        loadData();

        // The keyboard stays hidden on entry, and the layout resizes when it opens; the layout
        // listener added in onResume relies on that resize to detect the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void loadData() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择城市");
        //异步加载数据
        LoadCityTask task = new LoadCityTask();
        task.execute();
    }

    //build citylist to list
    public class LoadCityTask extends AsyncTask<Void, Void, List<ContactItem>> {
        @Override
        protected List<ContactItem> doInBackground(Void... params) {
            // This runs on a worker thread, so reading and parsing the asset stays off the main
            // thread.
            return loadCities(params);
        }

        @Override
        protected void onPostExecute(List<ContactItem> result) {
            // onPostExecute runs on the main thread, so allCities, displayedCities and the adapter
            // are only changed there.
            showCities(result);
        }

        protected List<ContactItem> loadCities(Void... params) {
            return CityData.buildCityList(locatedCity, "");
        }

        protected void showCities(List<ContactItem> result) {
            super.onPostExecute(result);
            allCities.clear();
            allCities.addAll(result);
            // An empty filter copies every city, and the first call also creates the adapter.
            filterCities("");
        }
    }


    private void registerActivity() {
        if (pendingRequest == null) {
            finish();
            return;
        }
        // A new map is created only when none is reachable; otherwise this page is not added to
        // the existing map.
        if (activityRegistry == null || activityRegistry.get() == null) {
            Map<PickRequest, CityListActivity> registry = new HashMap<>();
            registry.put(pendingRequest, this);
            heldRegistry = registry;
            activityRegistry = new WeakReference<>(registry);
        }
    }


    private void initViews() {
        displayedCities = new ArrayList<ContactItem>();

        listView = (ContactListViewImpl) findViewById(R.id.listview);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes displayedCities, the list the adapter was created on, so a
                // click always refers to the latest filter result.
                final String cityName = displayedCities.get(position).getDisplayInfo();
                CityItem city = (CityItem) displayedCities.get(position);
                deliverResult(cityName, city.getAreaCode());
            }
        });

        findViewById(R.id.ib_back).setOnClickListener(this);
        searchInput = (EditTextCheckable)findViewById(R.id.et_keyword);
        searchInput.setOnTextChangedListener(new EditTextCheckable.TextChangeListener() {
            @Override
            public boolean onTextChanging(EditTextCheckable editText, String text) {
                filterCities(text);
                return true;
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The search key only hides the keyboard, because filtering has already run on
                    // each text change.
                    AppUtils.hideSoftKeyboard(CityListActivity.this);
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }


    private void deliverResult(String city, String code) {
        // The listener is optional; the page finishes whether or not it was notified.
        if (pendingRequest != null && pendingRequest.listener != null) {
            pendingRequest.listener.onCitySelected(city, code);
        }
        finish();
    }


    private List<ContactItem> filterCities(String text) {
        displayedCities.clear();

        // text must be non-null for trim; blank input shows the full list, including hot copies.
        if (TextUtils.isEmpty(text.trim())) {
            displayedCities.addAll(allCities);
        } else {
            try {
               // The input is treated as a regular expression, matched case-insensitively,
               // including non-ASCII letters.
               Pattern pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

                for (int i = 0; i < allCities.size(); i++) {
                    CityItem city = (CityItem) allCities.get(i);
                    StringBuffer fieldsBuffer = new StringBuffer();
                    // The fields are joined with no separator, so a match can span the end of one
                    // field and the start of the next.
                    fieldsBuffer.append(city.getDisplayInfo()).append(city.getFullName())
                            .append(city.getItemForIndex()).append(city.getCityCode())
                            .append(city.getNickName()).append(city.getAreaCode());

                    if (pattern.matcher(fieldsBuffer.toString()).find()) {
                        // Hot copies are skipped so that each matching city appears only once in
                        // the search results.
                        if (!city.isHot()) {// 只添加非热门的城市
                            displayedCities.add(city);
                        }
                    }
                }

            } catch (PatternSyntaxException pe) {
                // Invalid regular expression syntax shows a hint and falls back to the full,
                // unfiltered list.
                ToastUtils.showToastQuick("请输入符合正则表达式语法的关键字");
                displayedCities.addAll(allCities);
            }
        }

        // The adapter is created only once, on displayedCities, and is only notified afterwards.
        // Both branches sort first, so the list order is the same either way.
        if (adapter == null) {
            Collections.sort(displayedCities, new ContactItemComparator());// 排序
            adapter = new CityAdapter(this, R.layout.city_item_citylist_adapter, displayedCities);
            listView.setAdapter(adapter);
        } else {
            Collections.sort(displayedCities, new ContactItemComparator());// 排序
            adapter.notifyDataSetChanged();
        }

        return displayedCities;
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        // 大于3.0版本需要监听系统键盘弹起情况，控制悬索显隐藏
        if (Build.VERSION.SDK_INT >= 11 && layoutListener == null) {

            layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight,
                                           int oldBottom) {

                    // A bottom edge that moves by more than a quarter of the screen height counts
                    // as the keyboard opening or closing. For example, on a 1920-pixel screen the
                    // change must exceed 480 pixels. Zero values, as on a first layout, are
                    // ignored.
                    int softH = DensityUtils.getScreenHeight(CityListActivity.this) / 4;
                    if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > softH)) {
                        listView.getScroller().hide();
                    } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > softH)) {
                        listView.getScroller().show();
                    }
                }
            };
            rootView.addOnLayoutChangeListener(layoutListener);
        }
    }



    public interface OnCitySelectedListener {
        void onCitySelected(String cityName, String cityCode);
    }

    /**
     * Serves both as the registry key and as the carrier of the result listener; name is not read
     * by this page.
     */
    public static class PickRequest {
        public String name;
        public OnCitySelectedListener listener;
    }


}
