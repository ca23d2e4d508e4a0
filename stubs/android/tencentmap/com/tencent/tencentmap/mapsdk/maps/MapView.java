/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps.MapView). The real view
 * renders map tiles with a native engine; this one is a plain view holding a TencentMap that keeps
 * its markers and camera. It draws a blank map area with each marker as a dot placed from the
 * camera target and zoom (256 * 2^zoom px per 360 degrees), and the title of each marker whose
 * info window is shown. A camera move reports onCameraChange at once and onCameraChangeFinished
 * on the main thread afterwards, once for moves made one right after another.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapImpl map = new MapImpl();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(28);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEDEAE2);
        LatLng target = map.position.target;
        double scale = 256 * Math.pow(2, map.position.zoom) / 360;
        for (MapMarker marker : map.markers) {
            float x = getWidth() / 2f + (float) ((marker.options.getPosition().getLongitude() - target.getLongitude()) * scale);
            float y = getHeight() / 2f - (float) ((marker.options.getPosition().getLatitude() - target.getLatitude()) * scale);
            paint.setColor(0xFF1E88E5);
            canvas.drawCircle(x, y, 12, paint);
            if (marker.infoWindowShown && marker.options.getTitle() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.options.getTitle(), x + 18, y + 10, paint);
            }
        }
    }

    private class MapImpl implements TencentMap {
        final Handler handler = new Handler(Looper.getMainLooper());
        final List<MapMarker> markers = new ArrayList<>();
        CameraPosition position = new CameraPosition(new LatLng(39.908823, 116.397470), 10);
        OnCameraChangeListener listener;
        final Runnable finished = new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onCameraChangeFinished(position);
            }
        };

        @Override
        public void setOnCameraChangeListener(OnCameraChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void animateCamera(CameraUpdate update) {
            position = new CameraPosition(update.target != null ? update.target : position.target,
                    update.zoom != null ? update.zoom : position.zoom);
            invalidate();
            if (listener != null)
                listener.onCameraChange(position);
            handler.removeCallbacks(finished);
            handler.post(finished);
        }

        @Override
        public Marker addMarker(MarkerOptions options) {
            MapMarker marker = new MapMarker(options);
            markers.add(marker);
            invalidate();
            return marker;
        }
    }

    private class MapMarker implements Marker {
        final MarkerOptions options;
        boolean infoWindowShown;

        MapMarker(MarkerOptions options) {
            this.options = options;
        }

        @Override
        public void showInfoWindow() {
            infoWindowShown = true;
            invalidate();
        }
    }
}
