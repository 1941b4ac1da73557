/*
 * Address-search page. start parks the caller's SearchParams in the static pendingParams and
 * launches the activity, and initData reads them to fill the city label and the search box. Each
 * text change, and each city picked from the city list, sends an asynchronous AMap input-tips
 * request limited to the current city. onGetInputtips turns the returned tips into SearchResult
 * rows shown through ResultAdapter, and tapping a row hands the city, the box text and that row to
 * pendingParams.callback, then closes the page. The static weak map pendingActivities ties
 * parameters to the running instance so a later start can finish it.
 */
package com.drarinor.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.drarinor.applib.functionModule.city.CityListActivity;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索地址
 */
public class SearchActivity extends Activity implements View.OnClickListener, Inputtips.InputtipsListener {
    public static final int MIN_INPUT_LENGTH = 3;

    /**
     * Points at this instance; it is the Context for tips requests and for inflating result rows.
     */
    private Context context = this;

    /**
     * 当前页面的搜索入参
     */
    public static SearchParams pendingParams;

    /**
     * 正在搜索的页面实例
     */
    public static WeakReference<Map<SearchParams, SearchActivity>> pendingActivities;

    /**
     * 开始搜索页面
     * @param activity 启动页面
     * @param params 搜索参数
     */
    public static void start(Activity activity, SearchParams params){
        // Does nothing when the launching activity is no longer alive or no parameters are given;
        // pendingParams is then left as it was.
        if(!AppUtils.isActivityAlive(activity) || params == null){
            return;
        }

        // 在重启页面前先关闭原有页面
        Map<SearchParams, SearchActivity> activities = pendingActivities != null ? pendingActivities.get() : null;
        // SearchParams declares no equals or hashCode, so an earlier page is found only if it
        // registered under this very params object.
        if(activities != null){
            SearchActivity previous = activities.get(params);
            if(AppUtils.isActivityAlive(previous)){
                previous.finish();
            }
            // Clearing the static map lets the new instance's initData register itself, because
            // registration happens only while no live map is held.
            pendingActivities = null;
            pendingParams = null;
        }

        // Must be set before startActivity, because the new page reads it in initData and finishes
        // at once if it is null.
        pendingParams = params;
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    /**
     * 搜索参数
     */
    public static class SearchParams{
        /**
         * 当前城市
         */
        public String city = "";

        /**
         * 搜索关键字
         */
        public String keyword = "";

        /**
         * 回调
         */
        public SearchResultCallback callback;
    }

    /**
     * 搜索结果回调
     */
    public interface SearchResultCallback{
        /**
         * 获取到选中的搜索结果
         * @param city 搜索的城市
         * @param keyword 搜索的关键字
         * @param result 选中的结果
         */
        void onSearchResultPicked(String city, String keyword, SearchResult result);
    }

    private TextView titleView;
    private EditText searchEdit;
    private TextView cityView;
    /**
     * Strong reference to the map this instance registered, so the weak reference in
     * pendingActivities stays set while the page lives; it stays null in an instance that found a
     * map already registered.
     */
    private Map<SearchParams, SearchActivity> heldActivities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Views are looked up first because the listeners and initData use them.
        bindViews();
        bindListeners();
        initData();
    }

    private void bindViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        cityView = (TextView) findViewById(R.id.tv_city);
        searchEdit = (EditText) findViewById(R.id.et_search);
        resultList = (ListView) findViewById(R.id.lv_searchResult);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance receiving a new intent reruns the whole setup, so it picks up whatever
        // pendingParams now holds.
        bindViews();
        bindListeners();
        initData();

        super.onNewIntent(intent);
    }

    private void initData(){
        titleView.setText("搜索地点");

        // Without parameters there is nothing to search for or report back to, so the page closes
        // immediately.
        if(pendingParams == null){
            finish();
            return;
        }

        // 记录跟当前搜索条件一致的页面实例，在重复打开的时候关闭原有页面
        if(pendingActivities == null || pendingActivities.get() == null){
            // An instance registers only while no live map is held. Later instances leave the
            // existing entry alone.
            Map<SearchParams, SearchActivity> map = new HashMap<SearchParams, SearchActivity>();
            map.put(pendingParams, SearchActivity.this);
            heldActivities = map;
            pendingActivities = new WeakReference<Map<SearchParams, SearchActivity>>(map);
        }

        // An empty city from the caller falls back to the same fixed default the city field starts
        // with.
        city = StringUtils.toSafeString((Object) pendingParams.city);
        if(TextUtils.isEmpty(city)){
            city = "广州";
        }
        updateCityText();

        // The caller's keyword becomes the initial query text, with the cursor placed after it.
        searchEdit.setText(pendingParams.keyword);
        AppUtils.moveCursorToEnd(searchEdit);

        // Sends the first tips request for the restored keyword and city.
        searchTips();
    }

    private void bindListeners(){
        findViewById(R.id.ib_back).setOnClickListener(this);

        cityView.setOnClickListener(this);

        // Every character change sends a fresh request with no minimum length or delay; each reply
        // rebuilds the list, so whichever reply arrives last decides what is shown.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchTips();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Back closes the page and the city label opens the city picker; no other view is
        // registered with this listener.
        if(id == R.id.ib_back){
            closeActivity();

        }else if(id == R.id.tv_city){
            openCityList();
        }
    }

    /**
     * 选择城市
     */
    private void openCityList(){
        CityListActivity.PickRequest request = new CityListActivity.PickRequest();
        request.name = city;
        request.listener = new CityListActivity.OnCitySelectedListener() {
            @Override
            public void onCitySelected(String cityName, String areaName) {
                // A picked city replaces the search city, refreshes the label and re-runs the
                // query with the existing text; areaName is ignored.
                city = cityName;
                updateCityText();
                searchTips();
            }
        };
        CityListActivity.start(SearchActivity.this, request);
    }

    /**
     * Search city sent with every tips request and used to filter the replies; initData overwrites
     * it from pendingParams.
     */
    private String city = "广州";

    private void updateCityText(){
        // Normalises the field itself before measuring it, so later requests use the same value.
        city = StringUtils.toSafeString((Object) city);
        // Names longer than three characters are cut to three plus an ellipsis, e.g. ABCD shows
        // ABC...; shorter ones get the city suffix unless they already end with it, so a
        // two-character name XY shows XY市.
        if(city.length() > 3){
            cityView.setText(city.substring(0, 3) + "...");
        }else{
            if(city.endsWith("市")){
                cityView.setText(city);
            }else{
                cityView.setText(city + "市");
            }
        }
    }

    /**
     * 最近搜索结果
     */
    private List<SearchResult> results = new ArrayList<SearchResult>();
    private ResultAdapter resultAdapter = null;
    private ListView resultList;

    /**
     * 搜索地址
     */
    private void searchTips(){
        // Uses the box text as typed, even when it is empty.
        String newText = searchEdit.getText().toString();
        InputtipsQuery inputquery = new InputtipsQuery(newText, city);
        // Restricts the returned tips to the given city.
        inputquery.setCityLimit(true);
        Inputtips inputTips = new Inputtips(context, inputquery);
        inputTips.setInputtipsListener(this);
        // Asynchronous; the reply arrives in onGetInputtips on this activity.
        inputTips.requestInputtipsAsyn();
    }

    /**
     * 关闭页面
     */
    private void closeActivity(){
        // Guards against finishing twice, e.g. when a row tap comes while the page is already
        // closing.
        if(!isFinishing()){
            finish();
        }
    }

    /**
     * 自动搜索结果返回
     * @param list
     * @param resultCode
     */
    @Override
    public void onGetInputtips(List<Tip> list, int resultCode) {
        LogUtils.logDebug("devlog", SearchActivity.class.getSimpleName() + ":onGetInputtips->Code:" + resultCode + "; tipList:" + list);
        // Only result code 1000 with a list rebuilds the rows; any other reply leaves the previous
        // results on screen.
        if(resultCode == 1000 && list != null) {
            // Old results are dropped before filtering, so a reply in which no tip passes the
            // filter shows an empty list.
            results.clear();
            for (int i = 0; i < list.size(); i++) {
                SearchResult info = new SearchResult();
                info.title = list.get(i).getName();
                // Row subtitle is the district text followed directly by the street address, with
                // no separator.
                info.snippet = list.get(i).getDistrict() + list.get(i).getAddress();
                info.latLonPoint = list.get(i).getPoint();
                // A tip is kept only when it has a point (a bus-line tip has none) and d() contains
                // the current city name. Others are dropped, so the list can be empty.
                if(list.get(i).getPoint() != null && list.get(i).getDistrict().contains(city)){
                    results.add(info);
                }
            }

            // A new adapter is attached for each reply; it reads the shared results list, so the
            // rows show the latest reply.
            resultAdapter = new ResultAdapter();
            resultList.setAdapter(resultAdapter);
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 搜索结果适配器
     */
    private class ResultAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id; rows have no stable identity across replies.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder holder;

            // New rows are inflated once and carry their holder in the view tag; recycled rows
            // reuse that holder and only swap its result.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.cxymap_item_search_result_list, null);
                holder = new ResultViewHolder(results.get(position), convertView);
                convertView.setTag(holder);
            }else{
                holder = (ResultViewHolder) convertView.getTag();
                holder.result = results.get(position);
            }
            // Binding runs for new and recycled rows alike, re-finding the text views and
            // replacing the click listener so a tap reports the row's current result.
            holder.bindViews();

            return convertView;
        }
    }

    /**
     * 搜索结果列表项
     */
    private class ResultViewHolder{
        // 标题
        private TextView titleView;
        // 地址
        private TextView snippetView;

        // 搜索结果
        private SearchResult result;
        // 视图
        private View itemView;

        /**
         * 构造
         * @param result 搜索结果
         * @param itemView 视图
         */
        public ResultViewHolder(SearchResult result, View itemView) {
            this.result = result;
            this.itemView = itemView;
        }

        private void bindViews(){
            // A holder without a result or view has nothing to show.
            if(result == null || itemView == null){
                return;
            }

            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            snippetView = (TextView) itemView.findViewById(R.id.tv_snippet);

            highlightTitle();
            snippetView.setText(result.snippet);

            // 点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回调搜索结果，同时关闭本页面
                    if(pendingParams != null && pendingParams.callback != null){
                        // Reports the activity's current city and box text, which may differ from
                        // what the caller passed in; the page closes only when a callback exists,
                        // so without one a tap does nothing.
                        pendingParams.callback.onSearchResultPicked(city, searchEdit.getText().toString(), result);
                        closeActivity();
                    }
                }
            });
        }

        /**
         * 标题关键字高亮显示
         */
        private void highlightTitle(){
            // Both keyword and title are HTML-encoded before matching, so for example a&b matches
            // as a&amp;b. Every match is wrapped in the colour tag. An empty keyword makes replace
            // insert an empty tag between characters, which shows no colour.
            String keyword = TextUtils.htmlEncode(searchEdit.getText().toString());
            StringBuilder replaceBuilder = new StringBuilder();
            replaceBuilder.append("<font color='").append("#2582EA").append("'>").append(keyword).append("</font>");
            String title = TextUtils.htmlEncode(result.title).replace(keyword, replaceBuilder.toString());
            // Html.fromHtml renders the colour tag and turns the encoded entities back into plain
            // characters.
            titleView.setText(Html.fromHtml(title));
        }
    }
}
