/*
 * Map page for picking a location. start parks LocationParams statically and launches the page;
 * onCreate registers the instance, sets up the map and geocoder, then centres the camera on the
 * given coordinates or starts a one-shot device location request. A marker is kept at the screen
 * centre during camera moves, and each finished move reverse-geocodes the centre into locationInfo
 * and the address label. The action button hands locationInfo to the callback when the centre has
 * positive coordinates, then closes the page. The search box opens SearchActivity with the last
 * geocoded city, and a picked result moves the camera, which geocodes the new centre the same way.
 */
package com.drarinor.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drarinor.applib.utils.AppUtils;
import com.drarinor.applib.utils.DensityUtils;
import com.drarinor.applib.utils.DeviceIdUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.StringUtils;
import com.drarinor.applib.widget.ActionButton;
import com.drarinor.applib.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择位置界面
 */
public class SelectLocationActivity extends Activity implements View.OnClickListener, AMapLocationListener, AMap.OnCameraChangeListener, LocationSource, LocationSource.OnLocationChangedListener, GeocodeSearch.OnGeocodeSearchListener {

    // 已打开的页面实例
    private static WeakReference<HashMap<LocationParams, SelectLocationActivity>> pendingActivities;
    // 入参
    private static LocationParams pendingParams;
    // 本实例登记的页面映射，页面存活期间保持可达
    private HashMap<LocationParams, SelectLocationActivity> pendingMap;
    // 定位请求尚未返回结果
    private boolean locatePending = false;

    private final static int CIRCLE_FILL_COLOR = Color.argb(180, 3, 145, 255);
    private final static int CIRCLE_STROKE_COLOR = Color.argb(10, 0, 0, 180);

    private AMap aMap;
    private MapView mapView;
    private GeocodeSearch geocodeSearch;
    /**
     * Replaced in initMap by the caller's object when one is given, so geocode replies are written
     * into the caller's own instance.
     */
    private LocationInfo locationInfo = new LocationInfo();

    private ActionButton actionButton;
    private TextView titleView;
    private View searchLayout;
    private TextView searchBox;
    // 地址
    private TextView addressView;

    /**
     * Set to this page in initMap; moveMarker uses it for screen and density measurements.
     */
    private Activity activity;

    //定位listener接口的对应变量
    private LocationSource.OnLocationChangedListener locationListener;
    /**
     * 定位客户端
     */
    private AMapLocationClient locationClient;

    /**
     * 设置参数
     */
    private AMapLocationClientOption clientOption;

    // 位置标记
    private Marker marker;

    // 地图中心点(定位中心点)
    private LatLng centerLatLng;

    /**
     * Set by the first successful location result; the accuracy circle is only moved on results
     * after that.
     */
    private boolean firstFixDone = false;
    // 地图精度范围圆形
    private Circle accuracyCircle;

    /**
     * 启动页面
     * @param activity 启动页面
     * @param params 入参
     */
    public static void start(Activity activity, LocationParams params){
        // 页面关闭就不启动
        if(!AppUtils.isActivityAlive(activity) || params == null){
            return;
        }

        // 每次启动都会关闭上一个未关闭实例
        if(pendingActivities != null && pendingActivities.get() != null){
            // The lookup key is the previous pendingParams, so the page registered for the last
            // started request is finished before the new one opens.
            Map<LocationParams, SelectLocationActivity> map = pendingActivities.get();
            if(AppUtils.isActivityAlive(map.get(pendingParams))){
                map.get(pendingParams).finish();
            }
            // Cleared before the new request is stored; the new page's checkPending then registers
            // itself afresh.
            pendingActivities = null;
            pendingParams = null;
        }

        // Set before startActivity because onCreate reads it and closes the page when it is null.
        pendingParams = params;
        activity.startActivity(new Intent(activity, SelectLocationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

        // Registers this instance under the current request, or finishes the page when there is
        // none.
        checkPending();
        // Without a request the page has finished; nothing below may run.
        if (pendingParams == null) {
            return;
        }

        // The map and geocoder must exist before locating, because locateOrDefault and the camera
        // callbacks use them.
        initMap(savedInstanceState);

        findViews();

        bindClicks();

        // Shows the caller's title and any address already in the passed LocationInfo until the
        // first geocode reply replaces it.
        showInfo();

        // Runs last, since moving the camera starts the marker and geocode callbacks that use the
        // views found above.
        locateOrDefault();
    }

    /**
     * 检测请求参数
     */
    private void checkPending(){
        // 记录跟当前搜索条件一致的页面实例，在重复打开的时候关闭原有页面
        if(pendingParams != null){
            // Each new page registers a fresh map, replacing whatever pendingActivities held, and
            // pendingMap keeps that map strongly reachable while the page lives.
            HashMap<LocationParams, SelectLocationActivity> map = new HashMap<LocationParams, SelectLocationActivity>();
            map.put(pendingParams, SelectLocationActivity.this);
            pendingMap = map;
            pendingActivities = new WeakReference<HashMap<LocationParams, SelectLocationActivity>>(map);
        }

        // 入参为空，退出页面
        if(pendingParams == null){
            if(AppUtils.isActivityAlive(this)){
                finish();
            }
            return;
        }
    }

    /**
     * 展示需要的数据
     */
    private void showInfo(){
        // Title comes straight from the request; the address label is filled from locationInfo.
        titleView.setText(pendingParams.title);
        addressView.setText(StringUtils.toSafeString((Object) locationInfo.address));
    }

    /**
     * 查找该页面的所有视图
     */
    private void findViews(){
        actionButton = (ActionButton) findViewById(R.id.action_button);
        addressView = (TextView) findViewById(R.id.tv_address);
        titleView = (TextView) findViewById(R.id.tv_title);
        searchLayout = findViewById(R.id.layout_search);
        searchBox = (TextView) findViewById(R.id.tv_searchBox);
    }

    /**
     * 绑定该页面的所有视图的点击事件
     */
    private void bindClicks(){
        // The search box and its surrounding layout both open the search page.
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_searchBox).setOnClickListener(this);
        actionButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
    }

    /**
     * 准备初始化地图
     */
    private void initMap(Bundle savedInstanceState){
        activity = SelectLocationActivity.this;

        if(pendingParams == null){
            return;
        }

        // 创建地图
        mapView = (MapView) findViewById(R.id.map);
        // The MapView needs its lifecycle forwarded: onCreate here, then onResume, onPause,
        // onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);

        // Configured once per instance: the my-location button is shown but the built-in location
        // layer stays off, and this page becomes the camera listener and the map's location
        // source, so the map calls activate and deactivate here.
        if(aMap == null){
            aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(true);
            aMap.setMyLocationEnabled(false);
            addCameraListener();
            bindLocationSource();
        }

        // The served search SDK needs the privacy consent before any use, and its constructor
        // declares AMapException.
        try {
            com.amap.api.services.core.ServiceSettings.updatePrivacyShow(this, true, true);
            com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(this, true);
            geocodeSearch = new GeocodeSearch(this);
        } catch (com.amap.api.services.core.AMapException e) {
            LogUtils.logError("SelectLocationActivity", e);
            finish();
            return;
        }
        // Reverse-geocode replies come back to onRegeocodeSearched.
        geocodeSearch.setOnGeocodeSearchListener(this);

        // A request without LocationInfo gets an empty one, so the geocode reply always has an
        // object to fill.
        locationInfo = pendingParams.locationInfo;
        if(locationInfo == null){
            locationInfo = new LocationInfo();
        }
    }

    /**
     * 定位到传入的位置
     */
    private void locateOrDefault(){
        //进行定位
        if(pendingParams.latitude > 0 && pendingParams.longitude > 0){
            // Reached only when both coordinates are strictly positive; the zero defaults of
            // LocationParams, or any negative value, fall through to device locating instead.
            LogUtils.logDebug("devlog", getClass().getSimpleName() + "#locate");
            moveCamera(new LatLng(pendingParams.latitude, pendingParams.longitude));
        }else{
            // Starts locating through the same method the map uses for its location source.
            activate(SelectLocationActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.ib_back){
            if(!isFinishing()){
                finish();
            }

        }else if(id == R.id.action_button){
            // The callback fires only when a centre exists with both coordinates above zero; the
            // page closes in every case, so this button and Back differ only in the callback.
            if(centerLatLng != null){
                if(centerLatLng.latitude > 0 && centerLatLng.longitude > 0){
                    if(pendingParams.callback != null){
                        pendingParams.callback.onLocationSelected(locationInfo);
                    }
                }
            }
            if(!isFinishing()){
                finish();
            }

        }else if(id == R.id.layout_search || id == R.id.tv_searchBox){
            // Ignored until the first reverse-geocode reply, which supplies the city for the
            // search.
            if(!searchEnabled ){
                return;
            }
            // 搜索地点
            SearchActivity.SearchParams params = new SearchActivity.SearchParams();
            // City from the last geocode reply, without its suffix.
            params.city = city;
            params.keyword = searchBox.getText().toString();
            params.callback = new SearchActivity.SearchResultCallback() {
                @Override
                public void onSearchResultPicked(String city, String keyword, SearchResult result) {
                    if(result == null){
                        return;
                    }

                    // The search page's city replaces the local one until the next geocode reply
                    // overwrites it.
                    SelectLocationActivity.this.city = city;
                    searchBox.setText(keyword);
                    LatLng latLng = new LatLng(result.latLonPoint.getLatitude(), result.latLonPoint.getLongitude());
                    // Moving the camera triggers onCameraChangeFinish, which geocodes the new
                    // centre and fills locationInfo.
                    moveCamera(latLng);
                }
            };
            SearchActivity.start(SelectLocationActivity.this, params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // onPause destroys the location client, so a request still outstanding at pause is
        // restarted here.
        if(locatePending){
            activate(SelectLocationActivity.this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and discards the location client; locatePending stays true if no result arrived.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static request only when this finishing page still owns the registered map,
        // so destroying an older page does not wipe a newer page's request.
        if (isFinishing() && pendingMap != null && pendingActivities != null && pendingActivities.get() == pendingMap) {
            pendingActivities = null;
            pendingParams = null;
        }
        // mapView stays null when the page closed in onCreate for lack of a request.
        if (mapView != null) {
            mapView.onDestroy();
        }
        if(locationClient != null){
            locationClient.onDestroy();
        }
    }

    /**
     * 地图滑动时，产生中心点的变化
     */
    private void addCameraListener(){
        aMap.setOnCameraChangeListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LogUtils.logDebug("devlog", getClass().getSimpleName() + "#onCameraChange");
        // 地图开始滑动，移动标记到地图尽量中心
        moveMarker(null);
    }

    /**
     * 移动标记
     * @param latLng 目标点
     */
    private void moveMarker(LatLng latLng){
        addMarker(latLng);
        // 更新标记在屏幕上的位置
        mapView.post(new Runnable() {
            // Posted so it runs after layout, when the measured height is known. x is half the
            // screen width; y is half of the map height minus 40 dp, e.g. a 1600-pixel map with 40
            // dp as 120 pixels gives (1600 - 120) / 2 = 740.
            @Override
            public void run() {
                marker.setPositionByPixels(DensityUtils.getScreenWidth(activity) / 2
                        ,(mapView.getMeasuredHeight() - DensityUtils.dpToPx(activity, 40.0F)) / 2);
            }
        });
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The camera target at the end of a move is the picked point; the action button checks it
        // and the geocode reply copies it into locationInfo.
        centerLatLng = cameraPosition.target;
        // 根据新的位置更新地址信息
        reverseGeocode(centerLatLng);
    }

    /**
     * 经纬度坐标点转为地址
     * @param latLng 位置
     */
    private void reverseGeocode(LatLng latLng){
        if(latLng == null){
            return;
        }
        // Looks up the address within a 200-metre radius of the point; the reply arrives in
        // onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200.0F, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 绑定定位链接，开启定位功能
     */
    private void bindLocationSource(){
        aMap.setLocationSource(this);
    }

    /**
     * Becomes true with the first reverse-geocode reply and is never reset.
     */
    private boolean searchEnabled = false;

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Ignored when deactivate has cleared the listener, so a late result after pause does
        // nothing; any delivered result clears locatePending, success or not.
        if (locationListener != null && loc != null) {
            locatePending = false;
            if (loc != null && loc.getErrorCode() == 0) {
                // 定位成功
                LatLng newLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                if(!firstFixDone){
                    firstFixDone = true;
                }else if(accuracyCircle != null){
                    accuracyCircle.setCenter(newLocation);
                    accuracyCircle.setRadius((double) loc.getAccuracy());
                }
                // The camera move triggers the marker update and the geocode of the new position.
                moveCamera(newLocation);
            } else {
                // On failure the camera goes to the fixed fallback point; error code 12 adds a
                // hint to grant location permission.
                moveToDefault();
                ToastUtils.showToast(this, "定位失败"+(loc.getErrorCode() == 12 ? ",请为App打开位置权限" : ""));
            }
        }
    }

    /**
     * 移动到默认位置
     */
    private void moveToDefault(){
        // Fixed fallback coordinate for a failed location request or a client that could not be
        // built.
        LatLng newLocation = new LatLng(39.918058,116.397026);
        moveCamera(newLocation);
    }

    /**
     * 移动相机到传入的位置
     * @param newLocation 新位置
     */
    private void moveCamera(LatLng newLocation){
        if(aMap == null || newLocation == null){
            return;
        }

        // Always zoom level 18, whatever the previous zoom.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 18.0F));
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The client is built only when none exists; a repeat call while one is running just
        // replaces the listener.
        locationListener = listener;
        if (locationClient == null) {
            // The served location SDK needs the privacy consent, and its constructor declares
            // Exception.
            try {
                AMapLocationClient.updatePrivacyShow(this, true, true);
                AMapLocationClient.updatePrivacyAgree(this, true);
                locationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                LogUtils.logError("SelectLocationActivity", e);
                // When the client cannot be built, the camera goes to the fallback point and
                // locatePending keeps its value.
                moveToDefault();
                return;
            }
            clientOption = new AMapLocationClientOption();
            // One result per start: the client delivers a single location and then stops.
            clientOption.setOnceLocation(true);
            //设置定位监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
            // Cleared by onLocationChanged; onResume restarts locating while it is still set.
            locatePending = true;
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Clearing the listener makes onLocationChanged ignore later deliveries; nulling the
        // client lets the next activate build a fresh one.
        locationListener = null;
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * 添加标记
     * @param position
     */
    private void addMarker(LatLng position){
        // Only one marker per page; once it exists, calls return early and any position is
        // ignored.
        if (marker != null){
            LogUtils.logDebug("devlog", getClass().getSimpleName() + "#addMarker：mLocMarker not null");
            return;
        }
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                getResources(), R.drawable.cxymap_icon_location));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(bitmapDescriptor);
        // Anchored at the icon centre, so the pixel position set in moveMarker is the icon's
        // middle.
        markerOptions.anchor(0.5f, 0.5f);

        if(position != null){
            markerOptions.position(position);
        }

        marker = aMap.addMarker(markerOptions);
        LogUtils.logDebug("devlog", getClass().getSimpleName() + "#addMarker：" + marker);
        // The marker title is the request's page title.
        marker.setTitle(pendingParams.title);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * 坐标点转地址返回回调
     * @param regeocodeResult 结果
     * @param resultCode  请求码
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        if(regeocodeResult == null){
            return;
        }
        // Opens the search box for use, now that a city is known.
        if(!searchEnabled){
            searchEnabled = true;
        }
        // 地址
        String address = StringUtils.toSafeString((Object) regeocodeResult.getRegeocodeAddress().getFormatAddress());
        // The formatted address is shown and stored.
        addressView.setText(address);
        locationInfo.address = address;

        // 区县代码
        String adcode = StringUtils.toSafeString((Object) regeocodeResult.getRegeocodeAddress().getAdCode());
        locationInfo.regionCode = adcode;
        // 区县名
        locationInfo.regionName = StringUtils.toSafeString((Object) regeocodeResult.getRegeocodeAddress().getDistrict());
        // 城市名
        city = StringUtils.toSafeString((Object) regeocodeResult.getRegeocodeAddress().getCity().replace("市", ""));
        locationInfo.cityName = city;
        // Codes are prefixes of the district code, e.g. 123456 gives city code 1234 and province
        // code 12; a shorter code leaves the previous values in place.
        if(adcode.length() >= 4){
            // 城市代码
            locationInfo.cityCode = adcode.substring(0, 4);
        }

        // 省名
        locationInfo.provinceName = regeocodeResult.getRegeocodeAddress().getProvince().replace("省", "");
        if(adcode.length() >= 2){
            // 省代码
            locationInfo.provinceCode = adcode.substring(0, 2);
        }

        // Coordinates come from the camera centre, not from the geocode reply.
        locationInfo.latitude = centerLatLng.latitude;
        locationInfo.longitude = centerLatLng.longitude;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 地址定位入参
     */
    public static class LocationParams{
        /**
         * 页面标题
         */
        public String title = "";
        /**
         * 位置信息
         */
        public LocationInfo locationInfo;
        /**
         * 回调监听
         */
        public LocationInfoCallback callback;

        /**
         * Initial camera position, used only when both values are above zero.
         */
        public double latitude;
        public double longitude;
    }

    /**
     * 保存成功监听
     */
    public interface LocationInfoCallback {
        /**
         * 选中了地址
         * @param locationInfo 位置信息
         */
        void onLocationSelected(LocationInfo locationInfo);
    }

    /**
     * 城市
     */
    private String city = "";
}
