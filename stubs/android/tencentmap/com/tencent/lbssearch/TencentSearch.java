/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.TencentSearch): reverse geocoding and
 * keyword search, answered on the main thread from a small list of places around Tiananmen,
 * Beijing (the stand-in location's default position, see TencentLocationManager).
 * geo2address: the places within 5 km of the point, nearest first (when get_poi is set), and the
 *   area of the nearest of them (null when none is that near).
 * search: the places whose name contains the keyword, in the city of the boundary, one page of them.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocationUtils;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TencentSearch {
    // id, name, address, district, adcode, latitude, longitude; all in 北京市
    private static final String[][] PLACES = {
            {"1001", "天安门", "北京市东城区东长安街", "东城区", "110101", "39.908823", "116.397470"},
            {"1002", "故宫博物院", "北京市东城区景山前街4号", "东城区", "110101", "39.916345", "116.397155"},
            {"1003", "人民大会堂", "北京市西城区西长安街", "西城区", "110102", "39.903400", "116.387500"},
            {"1004", "中国国家博物馆", "北京市东城区东长安街16号", "东城区", "110101", "39.903900", "116.401400"},
            {"1005", "前门大街", "北京市东城区前门大街", "东城区", "110101", "39.896800", "116.397900"},
            {"1006", "王府井百货大楼", "北京市东城区王府井大街255号", "东城区", "110101", "39.914300", "116.410600"},
            {"1007", "中山公园", "北京市东城区中华路4号", "东城区", "110101", "39.911200", "116.391100"},
            {"1008", "景山公园", "北京市东城区景山西街44号", "东城区", "110101", "39.925300", "116.396900"},
            {"1009", "北京站", "北京市东城区毛家湾胡同甲13号", "东城区", "110101", "39.902800", "116.427100"},
            {"1010", "西单商场", "北京市西城区西单北大街120号", "西城区", "110102", "39.910900", "116.373800"},
    };
    private static final String CITY = "北京市";

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored, since no request is sent; answers come from the place list above.
     */
    public TencentSearch(Context context) {
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        final LatLng at = param.getLocation();
        List<String[]> near = new ArrayList<>();
        for (String[] place : PLACES) {
            if (distance(at, place) <= 5000)
                near.add(place);
        }
        Collections.sort(near, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(distance(at, a), distance(at, b));
            }
        });
        // Only pois and ad_info are filled. The service's reply also carries the address and its
        // components, which stay null here.
        final Geo2AddressResultObject object = new Geo2AddressResultObject();
        object.result = new Geo2AddressResultObject.ReverseAddressResult();
        object.result.pois = new ArrayList<>();
        if (param.isGetPoi()) {
            for (String[] place : near) {
                Poi poi = new Poi();
                poi.id = place[0];
                poi.title = place[1];
                poi.address = place[2];
                poi.latLng = latLng(place);
                object.result.pois.add(poi);
            }
        }
        if (!near.isEmpty()) {
            AdInfo adInfo = new AdInfo();
            adInfo.nation = "中国";
            adInfo.province = CITY;
            adInfo.city = CITY;
            adInfo.district = near.get(0)[3];
            adInfo.adcode = near.get(0)[4];
            object.result.ad_info = adInfo;
        }
        answer(listener, object);
    }

    public void search(SearchParam param, HttpResponseListener<BaseObject> listener) {
        List<SearchResultObject.SearchResultData> found = new ArrayList<>();
        if (CITY.contains(param.getBoundary().getCity())) {
            for (String[] place : PLACES) {
                if (place[1].contains(param.getKeyword())) {
                    SearchResultObject.SearchResultData data = new SearchResultObject.SearchResultData();
                    data.title = place[1];
                    data.address = place[2];
                    data.latLng = latLng(place);
                    found.add(data);
                }
            }
        }
        int from = Math.min(found.size(), (param.getPageIndex() - 1) * param.getPageSize());
        SearchResultObject object = new SearchResultObject();
        object.data = new ArrayList<>(found.subList(from, Math.min(found.size(), from + param.getPageSize())));
        answer(listener, object);
    }

    /**
     * Every call ends in onSuccess with status 0, posted to the main thread. onFailure is never
     * called, while the real client uses it for network or service errors.
     */
    private void answer(final HttpResponseListener<BaseObject> listener, final BaseObject object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(0, object);
            }
        });
    }

    private static LatLng latLng(String[] place) {
        return new LatLng(Double.parseDouble(place[5]), Double.parseDouble(place[6]));
    }

    private static double distance(LatLng at, String[] place) {
        return TencentLocationUtils.distanceBetween(at.getLatitude(), at.getLongitude(),
                Double.parseDouble(place[5]), Double.parseDouble(place[6]));
    }
}
