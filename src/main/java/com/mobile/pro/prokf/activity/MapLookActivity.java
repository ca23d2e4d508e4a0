/*
 * Shows one location on a map. The coordinates and name come from the launching intent, with
 * default coordinates and the name "位置" when they are missing. It places a marker with an open
 * info window and moves the camera there. A button re-centres the camera, the title bar's right
 * text opens CheckDialog with the point as the destination, and a pin image bounces after the
 * camera finishes moving. The MapView lifecycle calls are forwarded from the activity.
 */
package com.mobile.pro.prokf.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.dialog.CheckDialog;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * 地图浏览
 *
 */
public class MapLookActivity extends BaseActivity {
    private MapView mapview;
    private TencentMap tencentMap;
    private View btn_show_location;
    private ImageView iv_point;
    /**
     * Moves the pin up 50 pixels and back down over 400 ms.
     */
    private ObjectAnimator animator;
    /**
     * Controls whether a finished camera move starts the bounce; touch handling sets it back to
     * true.
     */
    private boolean needrefrsh = true;
    /**
     * Holds the first finished camera position, which later moves are compared against.
     */
    private CameraPosition preCameraPosition;
    private LatLng mylatLng;
    private String location_name;

    @Override
    public void initView() {
        setContentView(R.layout.activity_map_look);
        mapview = (MapView) findViewById(R.id.map);
        btn_show_location = (View) findViewById(R.id.btn_show_location);
        tencentMap = mapview.getMap();
        iv_point = (ImageView) findViewById(R.id.iv_point);
        animator = ObjectAnimator.ofFloat(iv_point, "translationY", 0, -50, 0).setDuration(400);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        tv_title.setText("位置");
        tv_right.setText("导航");
        // These defaults are used when the intent carries no coordinates.
        double lon = getIntent().getDoubleExtra("longitude", 116.422256);
        double lat = getIntent().getDoubleExtra("latitude", 39.894951);
        location_name = getIntent().getStringExtra("location_name");
        if (TextUtils.isEmpty(location_name))
            location_name = "位置";
        mylatLng = new LatLng(lat, lon);
        // Centring and zooming to level 16 are issued as one camera animation.
        tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylatLng, 16));
        // An anchor of (0.5, 0.5) centres the icon on the point, and showInfoWindow shows the name
        // straight away.
        tencentMap.addMarker(new MarkerOptions().position(mylatLng).title(location_name).icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)).anchor(0.5f, 0.5f)).showInfoWindow();
    }

    @Override
    public Handler getHandler() {
        return null;
    }

    @Override
    public void initListener() {
        btn_show_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mylatLng != null) {
                    // newLatLng re-centres the camera and keeps the current zoom.
                    tencentMap.animateCamera(CameraUpdateFactory.newLatLng(mylatLng));
                }
            }
        });

        mapview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!needrefrsh) {
                        needrefrsh = true;
                    }
                }
                // Returning false passes every touch on to the map, so panning and zooming still
                // work.
                return false;
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mylatLng == null) {
                    return;
                }
                // Hands the destination coordinates and name to CheckDialog.
                CheckDialog checkDialog = new CheckDialog();
                checkDialog.setEndlat(mylatLng.getLatitude());
                checkDialog.setEndlon(mylatLng.getLongitude());
                checkDialog.setEndName(location_name);
                checkDialog.show(getSupportFragmentManager(), "checkDialog");
            }
        });

        tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                if (!needrefrsh) {
                    return;
                }
                // The first finished move saves its position and bounces the pin. A later move
                // bounces only when its target differs from that saved position: after stopping at
                // A, a move to B bounces, and a move exactly back to A does not.
                if (preCameraPosition != null) {
                    if (preCameraPosition.target.getLatitude() != cameraPosition.target.getLatitude() || preCameraPosition.target.getLongitude() != cameraPosition.target.getLongitude()) {
                        animator.start();
                    }
                } else {
                    preCameraPosition = cameraPosition;
                    animator.start();
                }
            }
        });
    }

    protected void onDestroy() {
        // Each lifecycle callback is passed to the MapView before the superclass call.
        mapview.onDestroy();
        super.onDestroy();
    }

    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    protected void onStop() {
        mapview.onStop();
        super.onStop();
    }
}
