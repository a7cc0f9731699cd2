/*
 * Shows a Baidu map centred on the user's stored location with a user marker, then polls for the
 * bag's GPS position in the background. A worker thread runs mRunnable, which calls netRequestGPS
 * every 10 seconds. Each request is given mHandler and FLAG_GET_GPS_SUCCESS, and handleMessage
 * places a package marker when a message arrives under that flag. Polling ends either when
 * onDestroy sets threadStop or after a fixed ten rounds. ButterKnife must inject rlayoutMap before
 * initData adds the MapView to it.
 */
package com.galsanix.antilost.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.RequestQueue;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galsanix.antilost.Constant;
import com.galsanix.antilost.MyApplication;
import com.galsanix.antilost.R;
import com.galsanix.antilost.net.VolleyNetRequest;

import java.util.Map;

/**
 * MapActivity.  百度地图显示GPS位置
 * 
 */
@SuppressLint("HandlerLeak")
public class BaiduMapActivity extends BaseActivity {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Marker mMarkerPackage, mMarkerUser;
    @InjectView(R.id.ibtn_back) ImageButton ibtnBack;  //返回
    @InjectView(R.id.rlayout_map) RelativeLayout rlayoutMap;        //地图布局
    /**
     * Both icons are decoded when the activity is constructed, before onCreate runs, and every
     * marker of that kind shares the same descriptor.
     */
    private BitmapDescriptor bdPackage = BitmapDescriptorFactory.fromResource(R.drawable.iv_map_my_package);  //包的图标
    private BitmapDescriptor bdUser = BitmapDescriptorFactory.fromResource(R.drawable.iv_map_my_avatar);     //用户图标
    private String TAG = "BaiduMapActivity";

    /**
     * The polling thread reads this only after each sleep and request. So once onDestroy sets it,
     * one more request can still go out before the loop returns.
     */
    private boolean threadStop = false;             //更新GPS信息线程退出标志
    
    /**
     * 百度地图中用到的Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /*
                 * 接收GPS数据成功后，在地图上标记包的位置
                 */
                case Constant.FLAG_GET_GPS_SUCCESS:
                    try {
                        // A wrong payload throws inside the try and is only printed, so no marker
                        // is added. Examples are an obj that is not a Map, or a missing key whose
                        // null fails to unbox to double.
                        Map<String,Double> map = (Map<String, Double>) msg.obj;
                        Double latitude = map.get("latitude");       //接收纬度
                        Double lontitude = map.get("lontitude");     //接收经度

                        // Each success adds another marker. Earlier package markers stay on the
                        // map, and mMarkerPackage keeps only the newest one.
                        initOverlayPackage(latitude, lontitude);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ButterKnife.inject(this);
        MyApplication.activityName = "BaiduMapActivity";

        //初始化数据
        initData();
    }

    private void initData() {
        // 初始化地图
        Map<String, String> map = MyApplication.instance.getUserLocation();
        // Both coordinates default to 0. If the stored location, its latitude or its lontitude is
        // missing or not a number, the map opens at 0,0 and the user marker is placed there too.
        double x = 0, y = 0;
        try {
            x = Double.parseDouble(map.get("latitude"));
            y = Double.parseDouble(map.get("lontitude"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng p = new LatLng(x, y);

        //初始化地图，并指定显示的位置为x,y 即Latlng中指定的位置
        mMapView = new MapView(this, new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(p)
                .build()));
        rlayoutMap.addView(mMapView);
        // mBaiduMap has to be set here, before the polling thread starts at the end of initData,
        // because each GPS reply adds an overlay to it.
        mBaiduMap = mMapView.getMap();

        //设置地图定位模式,正常时显示用户头像图标
        MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.iv_map_my_avatar);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));

        //标记用户的位置
        initOverlay(x, y);

        //每10秒刷新包的GPS位置
        new Thread(mRunnable).start();
    }

    /**
     * Places the draggable user marker at z-index 9 and keeps it in mMarkerUser. X is latitude and
     * Y is longitude, matching LatLng's argument order.
     */
    public void initOverlay(double X, double Y) {

        // 位置B
        LatLng llB = new LatLng(X, Y);
        //构建Marker图标
        OverlayOptions ooB = new MarkerOptions().position(llB).icon(bdUser)
                .zIndex(9).draggable(true);
        //在地图上添加Marker，并显示
        mMarkerUser = (Marker) (mBaiduMap.addOverlay(ooB));
    }

    public void initOverlayPackage(double gpsX, double gpsY) {
        // 位置A
        LatLng llA = new LatLng(gpsX, gpsY);
        //构建Marker图标
        OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdPackage)
                .zIndex(9).draggable(true);
        //在地图上添加Marker，并显示
        mMarkerPackage = (Marker) (mBaiduMap.addOverlay(ooA));
        Log.e("--initOverlayPackage------", "--gpsX:\u3000"+gpsX+"--gpsY:  "+gpsY);

    }

    @OnClick(R.id.ibtn_back)
    public void onMyClick(View v){
        switch (v.getId()) {
        case R.id.ibtn_back:
            finish();
            break;

        default:
            break;
        }
    };

    
    /**
     * 请求gps信息
     */
    private void netRequestGPS(String cellphone, String gpsnum) {
        VolleyNetRequest netRequest = new VolleyNetRequest();
        RequestQueue mVolleyQueue = MyApplication.mRequestQueue;
        try {
            String url = "http://api.bagtracker.example:8088/app/app.php/app/getGPS?";
            Uri.Builder builder = Uri.parse(url).buildUpon();

            builder.appendQueryParameter("phone", cellphone);
            builder.appendQueryParameter("gpsnum", gpsnum);

            // The success flag and mHandler are handed to makeHttpRequest. handleMessage expects a
            // message under that flag to carry a Map with latitude and lontitude keys.
            netRequest.makeHttpRequest(builder.toString(), Constant.FLAG_GET_GPS_SUCCESS, mHandler, TAG, mVolleyQueue);

            //打印URL地址
            Log.e(TAG+"----builder----", builder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /*                                        
     * 刷新当前GPS位置，每隔10秒刷新一次位置
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //最多刷新10次后停止
            int flagCount = 10;

            while (true) {
                flagCount--;
                // 每10秒刷新一次
                try {
                    // If the sleep is interrupted, that round's request is skipped, but the round
                    // still counts toward the ten.
                    Thread.sleep(1000 * 10);
                    netRequestGPS(MyApplication.instance.getUserCellphone(), MyApplication.instance.getUserGpsId());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //页面退出或次数用完时停掉线程
                if (threadStop || flagCount == 0)
                    return;
                Log.v("======GPS信息刷新线程======", "-----------------");
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 活动销毁时停掉线程
        this.threadStop = true;
        // The MapView was created and added in code, so the activity forwards this lifecycle call
        // to it directly.
        mMapView.onDestroy();
        try {
            Thread t = new Thread(mRunnable);
            t.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

}
