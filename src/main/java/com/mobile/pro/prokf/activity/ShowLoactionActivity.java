/*
 * Shows a destination from intent extras on a Tencent map together with the user's own position,
 * and opens a navigation dialog. initData reads the destination and starts location updates. The
 * first successful fix moves the camera to the user, adds the user's marker, stops the updates and
 * adds the destination marker when the coordinates are non-zero. The navigation button works only
 * once that fix has set mylatLng, and it hands the destination to CheckDialog.
 */
package com.mobile.pro.prokf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CheckDialog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

public class ShowLoactionActivity extends BaseActivity implements TencentLocationListener {
    private MapView map;
    private TencentMap tencentMap;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    //我的坐标
    private LatLng mylatLng;
    /**
     * Destination coordinates read from the intent; 0 means the extra was absent.
     */
    private double lat;
    private double lon;
    private String address;
    private TextView tv_title,tv_right;
    private ImageView iv_back;
    @Override
    public void initView() {
        setContentView(R.layout.show_location_layout);
        map = findViewById(R.id.map);
        //初始化地图
        tencentMap = map.getMap();
        tv_title=findViewById(R.id.tv_title);
        tv_right=findViewById(R.id.tv_right);
        iv_back=findViewById(R.id.iv_back);
        locationManager = TencentLocationManager.getInstance(this);
        // Cached locations are allowed.
        locationRequest = TencentLocationRequest.create()
                //设置 定位模式
                .setRequestLevel(1)
                //设置 是否使用缓存
                .setAllowCache(true);
    }

    @Override
    public void initListener() {
        // Passes the activity itself as the listener, so the back tap goes to the inherited
        // onClick.
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //没有获取到我的位置
                if (mylatLng==null){
                    return;
                }
                // The dialog is given only the destination coordinates and name, not mylatLng.
                CheckDialog checkDialog=new CheckDialog();
                checkDialog.setEndlat(lat);
                checkDialog.setEndlon(lon);
                checkDialog.setEndName(address);
                checkDialog.show(getSupportFragmentManager(),"checkDialog");
            }
        });
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
       tv_right.setText("导航");
        tv_title.setText("位置信息");
       // A missing extra defaults to 0, which later leaves out the destination marker.
       lat=getIntent().getDoubleExtra("location_lat", 0);
       lon=getIntent().getDoubleExtra("location_long", 0);
       address=getIntent().getStringExtra("location_name");
       // Updates continue until the first fix with ERROR_OK, or until the screen is destroyed.
       locationManager.requestLocationUpdates(locationRequest, this);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // Fixes with any other error code are ignored, and updates keep coming.
        if (error == TencentLocation.ERROR_OK) {
            mylatLng = new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude());
            //移动地图到定位点
            //设置地图缩放级别
            tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylatLng, 14f));

            //添加自己的位置mark
            Marker myMarker = tencentMap.addMarker(new MarkerOptions()
                    .position(mylatLng)
                    .title("我的位置")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_my))
                    .anchor(0.5f, 0.5f));
            myMarker.showInfoWindow();
            //获取到定位之后，关闭定位服务
            locationManager.removeUpdates(this);
            //添加目的地
            if (lat!=0&&lon!=0){
                LatLng latLng=new LatLng(lat,lon);
                Marker marker= tencentMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(address)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_select_point))
                        .anchor(0.5f, 0.5f));
                marker.showInfoWindow();
            }

        }
    }

    @Override
    public void onStatusUpdate(String s, int i, String s1) {

    }

    @Override
    protected void onDestroy() {
        // Stops updates here as well, in case no good fix arrived before the screen closed.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }
}
