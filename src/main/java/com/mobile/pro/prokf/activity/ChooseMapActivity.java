/*
 * Lets the user pick a place on a map and returns it to the calling activity as a result. On
 * start, the activity requests location updates; the first successful fix centres the map, drops a
 * marker and stops the updates. Each time the camera settles, a reverse-geocode request refills
 * the nearby-places list and preselects its first entry, unless a tap on a list row caused the
 * move. A keyword search mode swaps the title for an input field and loads paged results within
 * the current city. Tapping a result moves the camera, which triggers a fresh reverse geocode. The
 * right-hand button either runs the search or finishes with the chosen place's coordinates, name,
 * address and administrative details.
 */
package com.mobile.pro.prokf.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.mobile.pro.prokf.R;
import com.mobile.pro.prokf.base.BaseActivity;
import com.mobile.pro.prokf.customview.MessageListView;
import com.mobile.pro.prokf.utils.DrawInfo;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.httpresponse.Poi;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.yuyh.easyadapter.abslistview.EasyLVAdapter;
import com.yuyh.easyadapter.abslistview.EasyLVHolder;

import java.util.ArrayList;
import java.util.List;

public class ChooseMapActivity extends BaseActivity implements TencentLocationListener {
    private ImageView iv_point;
    private TextView tv_title,tv_right;
    private ImageView iv_search;
    private EditText et_search;
    private ListView lv_location;
    private RelativeLayout rl_search_input;
    private MessageListView lv_search;
    private LinearLayout ll_default;
    private EasyLVAdapter<Poi> easyLVAdapter;
    private EasyLVAdapter<SearchResultObject.SearchResultData> easysearchdapter;
    private TencentSearch tencentSearch;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    private TencentMap tencentMap;
    private MapView mapview;
    private TencentLocation mtencentLocation;
    private FrameLayout fl_map;
    /**
     * Assigned only on the first camera settle; later settles compare their target against this
     * first position to decide whether the pin bounces.
     */
    private CameraPosition preCameraPosition;
    /**
     * Bounce animation for the centre pin, built in initView and restarted on camera settles.
     */
    private ObjectAnimator animator;
    /**
     * Backing list of easyLVAdapter; cleared as soon as the camera settles and refilled by the
     * reverse-geocode response.
     */
    private List<Poi> tencentPois;
    /**
     * Current selection, set to the first reverse-geocode result or to a tapped row; adapter rows
     * compare against its id to show the checkbox, and it is what the confirm button returns.
     */
    private Poi choosedTencentPoi;
    /**
     * Administrative info from the last successful reverse geocode; tapping a nearby row does not
     * change it, so it always comes from the last geocoded camera position.
     */
    private AdInfo choosedadinfo;
    /**
     * Backing list of easysearchdapter; page results are appended, and it is cleared only when a
     * new search starts.
     */
    private List<SearchResultObject.SearchResultData> searchlist;
    /**
     * 1-based page index sent with each search; load-more increments it before the request and a
     * failed later page decrements it back.
     */
    private int pagenum=1;
    /**
     * Request counter: each getPoi captures the incremented value, and callbacks whose captured
     * value no longer matches are dropped. Example: search A takes seq 1, a new search B takes seq
     * 2 before A answers, so A's callback sees 1 != 2 and returns.
     */
    private int searchSeq=0;
    private boolean getFinish=false;
    /**
     * Device position from the first location fix; null until then, so the show-location button
     * does nothing before a fix arrives.
     */
    private LatLng mylatLng;
    /**
     * When false, the next camera settle skips reverse geocoding, so moving to a tapped nearby row
     * keeps the list it came from; the next touch-up on the map sets it back to true, as does
     * tapping a search result.
     */
    private boolean needrefrsh=true;
    private View btn_show_location;
    private ProgressBar progressBar;
    /**
     * True only when the "selectGis" extra equals "yes", ignoring case; it only selects which
     * label the right button shows.
     */
    private boolean isSelectGis=false;
    /**
     * Returns null; nothing in this activity posts to a handler.
     */
    @Override
    public Handler getHandler() {
        return null;
    }
    /**
     * Binds views and creates the map, location and search objects. initData wraps tencentPois and
     * searchlist in adapters and uses these views, so this method must run first.
     */
    @Override
    public void initView() {
        setContentView(R.layout.map_layout);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        ll_default= (LinearLayout) findViewById(R.id.ll_default);
        lv_search= (MessageListView) findViewById(R.id.lv_search);
        lv_search.setCanLoadmore(true);
        lv_search.hideHeadView();
        iv_point= (ImageView) findViewById(R.id.iv_point);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_right= (TextView) findViewById(R.id.tv_right);
        iv_search= (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        et_search=(EditText)findViewById(R.id.et_search);
        lv_location= (ListView) findViewById(R.id.lv_location);
        rl_search_input= (RelativeLayout) findViewById(R.id.rl_search_input);
        btn_show_location=findViewById(R.id.btn_show_location);
        mapview= (MapView) findViewById(R.id.map);
        fl_map= (FrameLayout) findViewById(R.id.fl_map);

        // The map frame takes half of DrawInfo.sys_height; the rest of the screen is left for the
        // lists.
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DrawInfo.sys_height/2);
        fl_map.setLayoutParams(layoutParams);
        tencentMap= mapview.getMap();
        locationManager = TencentLocationManager.getInstance(this);
        tencentSearch = new TencentSearch(this);
        // Fresh fixes every 1000 ms, with cached locations refused and GPS allowed; updates only
        // start later, in initData.
        locationRequest=TencentLocationRequest.create()
                .setRequestLevel(3).setAllowCache(false)
                .setInterval(1000).setAllowGPS(true);
        if(tencentPois==null)
            tencentPois=new ArrayList<>();
        if(searchlist==null)
            searchlist=new ArrayList<>();

        // Moves the pin 50 px up and back down over 400 ms, signalling that a new spot is being
        // looked up.
        animator=ObjectAnimator.ofFloat(iv_point,"translationY",new float[]{0,-50,0}).setDuration(400);

    }

    /**
     * Reads the mode flag, labels the title bar, attaches both list adapters and starts location
     * updates with this activity as the listener.
     */
    @Override
    public void initData(Bundle savedInstanceState) {

        String temp=getIntent().getStringExtra("selectGis");
        if(temp!=null&&temp.equalsIgnoreCase("yes"))
            isSelectGis=true;
        tv_title.setText("位置");
        if(isSelectGis){
            tv_right.setText(getResources().getString(R.string.comfirm));
        }else{
            tv_right.setText(getResources().getString(R.string.send));
        }
        // Rows match the selection by id rather than by reference, because each reverse geocode
        // fills the list with new objects. The checkbox is only set once a selection exists.
        easyLVAdapter=new EasyLVAdapter<Poi>(this, tencentPois, R.layout.location_item_layout) {
            @Override
            public void convert(EasyLVHolder viewHolder, int position, Poi item) {
                viewHolder.setVisible(R.id.tv_address,true);
                viewHolder.setText(R.id.tv_name,item.title);
                viewHolder.setText(R.id.tv_address,item.address);
                if(choosedTencentPoi!=null){
                    if(choosedTencentPoi.id.equals(item.id)){
                        viewHolder.setChecked(R.id.checkbox,true);
                        viewHolder.setVisible(R.id.checkbox,true);
                    }
                    else {
                        viewHolder.setChecked(R.id.checkbox,false);
                        viewHolder.setVisible(R.id.checkbox,false);
                    }
                }

            }
        };
        // onLocationChanged removes these updates after the first successful fix.
        locationManager.requestLocationUpdates(locationRequest,this);
        lv_location.setAdapter(easyLVAdapter);
        // Search rows show title and address only; they carry no selection state.
        easysearchdapter=new EasyLVAdapter<SearchResultObject.SearchResultData>(this, searchlist, R.layout.location_item_layout) {
            @Override
            public void convert(EasyLVHolder viewHolder, int position, SearchResultObject.SearchResultData item) {
                viewHolder.setVisible(R.id.tv_address, true);
                viewHolder.setText(R.id.tv_name, item.title);
                viewHolder.setText(R.id.tv_address, item.address);
            }
        };
        lv_search.setAdapter(easysearchdapter);

    }

    /**
     * Wires all UI events. The camera-settle listener and the list-tap listener coordinate through
     * needrefrsh, and the search flow coordinates through pagenum, searchSeq and getFinish.
     */
    @Override
    public void initListener() {
        // Enters search mode. The right button's text is switched to the literal that its click
        // handler compares against to choose search rather than confirm.
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_title.setVisibility(View.GONE);
                rl_search_input.setVisibility(View.VISIBLE);
                iv_search.setVisibility(View.GONE);
                ll_default.setVisibility(View.GONE);
                tv_right.setText("搜索");
                et_search.requestFocus();
            }
        });
        // Same three-step back behaviour as dispatchKeyEvent: the keyboard is hidden first, then
        // search mode is left with the mode's label restored, and only otherwise does the activity
        // finish.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isshowKeyboard(ChooseMapActivity.this)){
                    KeyBoardCancle(ChooseMapActivity.this);
                }else{
                    if(rl_search_input.getVisibility()==View.VISIBLE){
                        rl_search_input.setVisibility(View.GONE);
                        if(isSelectGis){
                            tv_right.setText(getResources().getString(R.string.comfirm));
                        }else{
                            tv_right.setText(getResources().getString(R.string.send));
                        }
                        iv_search.setVisibility(View.VISIBLE);
                        tv_title.setVisibility(View.VISIBLE);
                        ll_default.setVisibility(View.VISIBLE);
                        lv_search.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        et_search.setText("");
                    }else{
                        finish();
                    }

                }

            }
        });
        // Returns false so the map still receives the gesture; only the touch-up is observed,
        // re-enabling lookups after a list tap disabled them.
        mapview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    if(!needrefrsh){
                        needrefrsh=true;
                    }
                }
                return false;
            }
        });
        tencentMap.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
            @Override
            public void onCameraChangeFinished(CameraPosition cameraPosition) {
                if(!needrefrsh)
                    return;
                if(preCameraPosition!=null){
                    if(preCameraPosition.target.getLatitude()!=cameraPosition.target.getLatitude()
                            ||preCameraPosition.target.getLongitude()!=cameraPosition.target.getLongitude()){
                        animator.start();
                    }
                }else{
                    preCameraPosition=cameraPosition;
                    animator.start();
                }
                Geo2AddressParam param = new Geo2AddressParam().location(new LatLng((float) cameraPosition.target.getLatitude(),
                        (float) cameraPosition.target.getLongitude()));
                param.get_poi(true);
                // Cleared before the request, so stale places disappear while the lookup is in
                // flight.
                tencentPois.clear();
                easyLVAdapter.notifyDataSetChanged();
                tencentSearch.geo2address(param, new HttpResponseListener<BaseObject>() {
                    @Override
                    public void onSuccess(int i, BaseObject baseObject) {
                        Geo2AddressResultObject obj = (Geo2AddressResultObject) baseObject;
                        if (obj != null&&obj.result!=null&&obj.result.pois!=null&&obj.result.pois.size()>0) {
                            // Each successful lookup replaces the selection with its first POI, so
                            // the confirm button returns the place nearest the centre by default.
                            choosedTencentPoi=obj.result.pois.get(0);
                            choosedadinfo=obj.result.ad_info;
                            tencentPois.addAll(obj.result.pois);
                            easyLVAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {
                        showToast(s);
                    }

                });
            }
        });
        btn_show_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mylatLng!=null){
                    tencentMap.animateCamera(CameraUpdateFactory.newLatLng(mylatLng));
                }
            }
        });
        // needrefrsh is cleared before animateCamera, so the resulting settle does not clear the
        // list and reselect its first entry over the row the user just tapped.
        lv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                needrefrsh=false;
                choosedTencentPoi=easyLVAdapter.getData(i);
                easyLVAdapter.notifyDataSetChanged();
                LatLng latLng=new LatLng(choosedTencentPoi.latLng.getLatitude(),choosedTencentPoi.latLng.getLongitude());
                tencentMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });
        // Dispatches on the button's current label. In search mode a non-empty keyword restarts
        // the results; otherwise the selection is returned. If no reverse geocode has succeeded
        // yet, nothing is selected and the tap does nothing.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tv_right.getText().equals("搜索")){
                    if(!TextUtils.isEmpty(et_search.getText().toString())){
                        ll_default.setVisibility(View.GONE);
                        lv_search.setVisibility(View.VISIBLE);
                        lv_search.hideHeadView();
                        searchlist.clear();
                        easysearchdapter.notifyDataSetChanged();
                        // A new search always starts at page 1 and replaces any pending request.
                        pagenum=1;
                        getPoi();
                    }

                }else{
                    if(choosedTencentPoi!=null){
                        Intent data = new Intent();
                        LatLng latLng=new LatLng(choosedTencentPoi.latLng.getLatitude(),choosedTencentPoi.latLng.getLongitude());
                        data.putExtra("location_lat",latLng.getLatitude());
                        data.putExtra("location_long",latLng.getLongitude());
                        data.putExtra("location_name",choosedTencentPoi.title);
                        data.putExtra("location_address", choosedTencentPoi.address);
                        // The administrative extras are added only when a reverse geocode has
                        // supplied them; callers must allow them to be absent.
                        if(choosedadinfo!=null){
                            data.putExtra("location_nation",choosedadinfo.nation);
                            data.putExtra("location_province",choosedadinfo.province);
                            data.putExtra("location_city",choosedadinfo.city);
                            data.putExtra("location_district",choosedadinfo.district);
                            data.putExtra("location_adcode",choosedadinfo.adcode);
                        }
                        setResult(RESULT_OK,data);
                        finish();
                    }
                }

            }
        });
        // Load-more is ignored while a request is in flight; otherwise the next page is requested
        // and appended.
        lv_search.setRefrshListener(new MessageListView.RefrshListener() {
            @Override
            public void refresh() {
                if(!getFinish){
                    pagenum++;
                    getPoi();
                }
            }
        });

        // Leaves search mode and moves the camera to the result. needrefrsh is set to true so that
        // the settle reverse-geocodes the new spot and refills the nearby list with a new
        // selection.
        lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SearchResultObject.SearchResultData item=easysearchdapter.getData(i);
                if(item==null)
                    return;
                rl_search_input.setVisibility(View.GONE);
                if(isSelectGis){
                    tv_right.setText(getResources().getString(R.string.comfirm));
                }else{
                    tv_right.setText(getResources().getString(R.string.send));
                }
                iv_search.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                ll_default.setVisibility(View.VISIBLE);
                lv_search.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                et_search.setText("");
                needrefrsh=true;
                LatLng latLng=new LatLng(item.latLng.getLatitude(),item.latLng.getLongitude());
                tencentMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        });
    }

    /**
     * Back ACTION_DOWN is handled here when the keyboard is hiding or search mode is leaving, and
     * super is skipped so the activity does not finish. Other keys, ACTION_UP, and a back press
     * outside search mode go to super.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if(event.getAction()== KeyEvent.ACTION_DOWN){
                if(isshowKeyboard(ChooseMapActivity.this)){
                    KeyBoardCancle(ChooseMapActivity.this);
                }else{
                    if(rl_search_input.getVisibility()==View.VISIBLE){
                        rl_search_input.setVisibility(View.GONE);
                        if(isSelectGis){
                            tv_right.setText(getResources().getString(R.string.comfirm));
                        }else{
                            tv_right.setText(getResources().getString(R.string.send));
                        }
                        iv_search.setVisibility(View.VISIBLE);
                        tv_title.setVisibility(View.VISIBLE);
                        ll_default.setVisibility(View.VISIBLE);
                        lv_search.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        et_search.setText("");
                    }else{
                        return super.dispatchKeyEvent(event);
                    }
                }
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The code i decides the outcome. A non-zero code is only logged and updates continue. On
     * success the location is kept for getPoi's city boundary, the map is centred at zoom 16, and
     * a centre-anchored marker is added. Updates are then removed, so only the first good fix is
     * used.
     */
    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int i, String s) {
        LogUtils.e(tencentLocation,i,s);
        // 0 means the location request succeeded
        if(i==0){
            mtencentLocation=tencentLocation;
            mylatLng=new LatLng(tencentLocation.getLatitude(),tencentLocation.getLongitude());
            tencentMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mylatLng, 16));
            MarkerOptions markerOptions=new MarkerOptions().position(mylatLng).icon(
                    BitmapDescriptorFactory.fromResource(R.drawable.my_location)).anchor(0.5f,0.5f);
            tencentMap.addMarker(markerOptions);
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Status changes are only logged.
     */
    @Override
    public void onStatusUpdate(String s, int i, String s1) {
        LogUtils.e(s,i,s1);
    }

    /**
     * Forwards the lifecycle to the map view. Updates are removed again here in case no successful
     * fix ever arrived to remove them.
     */
    @Override
    protected void onDestroy() {
        mapview.onDestroy();
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mapview.onStop();
        super.onStop();
    }

    /**
     * Searches the keyword within the current city for page pagenum. It returns without a request
     * or spinner until a location fix exists, because the boundary needs the city.
     */
    private void getPoi(){
        if(mtencentLocation==null)
            return;
        // While true, a request is in flight; next-page loads are ignored until one of the
        // callbacks below resets it. A new search replaces any pending request.
        getFinish=true;
        // Captured by both callbacks to recognise whether their response is still the newest one.
        final int seq=++searchSeq;
        progressBar.setVisibility(View.VISIBLE);
        // The boundary is the city name from the fix, with every occurrence of that character
        // removed.
        SearchParam.Region region=new SearchParam.Region().poi(mtencentLocation.getCity().replace("市",""));
        SearchParam param = new SearchParam().keyword(et_search.getText().toString()).boundary(region);
        param.page_index(pagenum);
        // Results come 20 per page; for example pagenum 3 asks for the third block of 20.
        param.page_size(20);
        tencentSearch.search(param, new HttpResponseListener<BaseObject>() {
            @Override
            public void onSuccess(int i, BaseObject baseObject) {
                // A newer request has started; its own callbacks will update the spinner and list.
                if(seq!=searchSeq)
                    return;
                getFinish=false;
                progressBar.setVisibility(View.GONE);
                SearchResultObject object = (SearchResultObject) baseObject;
                // An empty page appends nothing but still resets getFinish, so later load-more
                // attempts keep requesting further pages.
                if(object.data!=null&&object.data.size()>0){
                    searchlist.addAll(object.data);
                    easysearchdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, String s, Throwable throwable) {
                if(seq!=searchSeq)
                    return;
                getFinish=false;
                // Steps back so the next load-more retries the same page. Example: page 2 fails,
                // pagenum drops to 1, and the next load-more asks for page 2 again. Page 1 is
                // never lowered below 1.
                if(pagenum>1){
                    pagenum--;
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

}
