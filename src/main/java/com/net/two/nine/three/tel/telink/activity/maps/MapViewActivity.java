/*
 * Lets the user pick a point on a Google map and returns it to the caller as a cropped JPEG
 * snapshot path, a latitude, a longitude and address text. On resume it checks Google Play
 * services and the location providers, then requests GPS and network updates. If no reading
 * arrives within five seconds, it falls back to last-known locations, then the map's my-location
 * layer, then coordinates stored in the "TALK" preferences. Each location source moves the camera
 * and places a marker whose snippet comes from the platform Geocoder or, when that throws
 * IOException, from a server lookup delivered later to getAddrResultHandler. Typed searches,
 * optionally filled from speech recognition, fill a result list whose items move the marker.
 * Tapping the marker's info window animates to the chosen point, snapshots the map and finishes
 * with RESULT_OK.
 */
package com.net.two.nine.three.tel.telink.activity.maps;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.info.LayoutUtil;
import com.net.two.nine.three.tel.telink.adapter.MapInfoAdapter;
import com.net.two.nine.three.tel.telink.utils.FileIOUtil;
import com.net.two.nine.three.tel.telink.utils.GetAddrGeoCoding;
import com.net.two.nine.three.tel.telink.utils.GoogleMapkiUtil;
import com.net.two.nine.three.tel.telink.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * lat, lng and nowLocation hold the point and address that a snapshot returns, and the location
 * callbacks, camera listeners and search selection all overwrite them. The map keeps a single
 * camera-change listener, so each setOnCameraChangeListener call replaces whichever listener was
 * installed before.
 */
public class MapViewActivity extends FragmentActivity implements
        OnMyLocationChangeListener {

    /**
     * Appended to the cache directory path in saveLocationSnapShot; every snapshot is written
     * under this same name, so each save overwrites the previous one.
     */
    public final static String TEMP_LOCATION_BM_PATH = "temp_location_bm_path"; // 위치정보 스냅샷 Bitmap 저장 파일명
    /**
     * Request code for the system location settings screen opened by openAlertPopUp; handled in
     * onActivityResult.
     */
    public final static int GPS_LOCATION_USER_PERMISSION = 10100;
    /**
     * Performs the keyword search; its reply reaches handleMessage through a ResultHandler.
     */
    private GoogleMapkiUtil httpUtil;
    /**
     * Request code for the speech-recognition activity started by searchSpeech.
     */
    public final static int GOOGLE_STT = 10101;
    /**
     * Result extra keys read by the caller: the file path as a string, latitude and longitude as
     * doubles, and the address as a string.
     */
    public final static String INTENT_RESULT_LOCATION_BM = "intent_result_location_bm";
    public final static String INTENT_RESULT_LOCATION_LAT = "intent_result_location_lat";
    public final static String INTENT_RESULT_LOCATION_LNG = "intent_result_location_lng";
    public final static String INTENT_RESULT_LOCATION_ADDR = "intent_result_location_addr";

    private LocationManager locationManager;
    private GoogleMap googleMap;
    private Marker marker;

    private EditText etSearch;
    private ImageView ivSpeech;
    private Button btnSearch;
    private Toast errorToast;
    private ProgressDialog progressDialog;

    private RelativeLayout rlSearchList;
    private ListView lvSearchList;
    private MapSearchListAdapter searchAdapter;
    /**
     * Backing list of searchAdapter; rebuilt by setSearchList and emptied by adjustToPoints, each
     * time followed by notifyDataSetChanged.
     */
    private List<SearchResultValue> searchResultItem = new ArrayList<SearchResultValue>();
    /**
     * Kept apart from marker so that selecting the next search result can remove the previous one.
     */
    private Marker searchMarker;

    /**
     * Zero in either coordinate counts as no location yet: the info window click refuses to
     * snapshot while lat or lng is exactly 0.
     */
    private double lat = 0;
    private double lng = 0;
    /**
     * Shown as the marker snippet and returned as INTENT_RESULT_LOCATION_ADDR; null until a
     * location has been resolved.
     */
    private String nowLocation = null;
    /**
     * Set when an item is chosen in the speech dialog and cleared only by that dialog's cancel
     * button.
     */
    private String speechSelectStr = null;
    private String errorString = "";

    private RelativeLayout rlLoadingProgress;

    /**
     * Message codes for getAddrResultHandler; they share its switch with
     * GetAddrGeoCoding.GET_ADDR_RESULT, so their values must differ from it.
     */
    public final int GET_MY_LOCATION = 10201;
    public final int GET_SNAP_SHOT = 10202;

    /**
     * Only wires up views and listeners; location work starts in onResume, which always follows
     * onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);

        httpUtil = new GoogleMapkiUtil(this);

        etSearch = (EditText) findViewById(R.id.et_map_view_search);
        ivSpeech = (ImageView) findViewById(R.id.iv_map_view_speech);
        btnSearch = (Button) findViewById(R.id.btn_map_view_search);
        etSearch.addTextChangedListener(textChangedListener);
        ivSpeech.setOnClickListener(onClickListener);
        btnSearch.setOnClickListener(onClickListener);
        ivSpeech.setVisibility(View.GONE);

        rlSearchList = (RelativeLayout) findViewById(R.id.rl_map_view_search_list);
        lvSearchList = (ListView) findViewById(R.id.lv_map_view_search_list);
        searchAdapter = new MapSearchListAdapter();
        lvSearchList.setAdapter(searchAdapter);
        lvSearchList.setOnItemClickListener(onItemClickListener);
        // Hidden until setSearchList receives at least one full result triplet; the text watcher
        // and adjustToPoints hide it again.
        rlSearchList.setVisibility(View.GONE);

        rlLoadingProgress = (RelativeLayout) findViewById(R.id.rl_map_view_loading);
    }

    /**
     * 뒤로가기 버튼 클릭 시 호출되는 메서드
     */
    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no location
        // extras.
        finish();
    }

    /**
     * 버튼들의 클릭 이벤트 리스너 (음성인식 or 검색)
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both clickable views share this listener and are told apart by view id.
            switch (v.getId()) {
            case R.id.iv_map_view_speech:
                searchSpeech();
                break;
            case R.id.btn_map_view_search:
                searchLocation();
                break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including after the settings and speech screens,
        // so services and providers are checked again each time.
        startNowLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // locationManager is null only if startNowLocation never got past the Play services check;
        // otherwise both listeners are unregistered so no readings arrive while paused.
        if (locationManager != null) {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
    }

    /**
     * 현재 위치 가져오기 위한 사전작업 (위치 서비스 사용 여부, 구글맵 사용 가능 여부 확인)
     */
    private void startNowLocation() {
        // 구글 Play Service 업데이트 체크
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Request code 0 matches no case in onActivityResult; cancelling the error dialog closes
        // the activity.
        if (result != ConnectionResult.SUCCESS) { // 구글 Play Service 사용 불가 시
            GooglePlayServicesUtil.getErrorDialog(result, this, 0, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { // 아무것도 안하거나 업데이트 취소 시
                    MapViewActivity.this.finish();
                }
            }).show();
        } else { // 구글 Play Service 사용 가능 시
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // One enabled provider is enough to continue; setUpMap still requests updates from
            // both.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // 위치정보 사용 허용 여부 확인 실패 시 (GPS, AGPS 모두 OFF)
                openAlertPopUp();
            } else { // 위치정보 허용 시
                setUpMapIfNeeded();
            }
        }
    }

    /**
     * 위치정보사용이 OFF 된 경우 위치정보 사용이 필요함을 알리고 위치 설정화면으로 이동 여부를 묻는 다이얼로그 오픈
     */
    private void openAlertPopUp() {
        // Only a neutral button is offered: it opens location settings for a result, while backing
        // out of the dialog cancels it and closes the activity.
        new AlertDialog.Builder(this).setTitle(getString(R.string.agree_location_info))
            .setNeutralButton(getString(R.string.cm_v_move), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // A failure to launch the settings screen is ignored, leaving the
                            // dialog dismissed and the map without a location.
                            startActivityForResult(new Intent(
                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                    GPS_LOCATION_USER_PERMISSION);
                        } catch (Exception e) {
                        }
                    }
            }).setOnCancelListener(new OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MapViewActivity.this.finish();
                    }
            }).show();
    }

    /**
     * Map 객체 인스턴스 생성이 되지 않은 경우 생성
     */
    private void setUpMapIfNeeded() {
        // getMap can return null while the fragment's map is not ready; then setUpMap is skipped
        // and no location updates are requested.
        if (googleMap == null) {
            googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fm_map_view)).getMap();
        }
        if (googleMap != null) {
            setUpMap();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case GPS_LOCATION_USER_PERMISSION: // 위치설정 화면에서 돌아온 경우
            // Re-reads provider state after the settings screen; if both are still off the
            // activity closes. onResume runs after this callback and repeats the check.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                finish();
            } else {
                setUpMapIfNeeded();
            }
            break;

        case GOOGLE_STT: // 구글 음성인식 시
            // data is null when recognition was cancelled, so no dialog is shown.
            if (data != null) {
                final ArrayList<String> mResult = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String[] result = new String[mResult.size()];
                mResult.toArray(result);
                // Lets the user choose among the recognized phrases, with -1 preselecting none. OK
                // only copies the choice into the search field; the search itself still needs the
                // search button.
                AlertDialog ad = new AlertDialog.Builder(this).setTitle(getString(R.string.select_msg))
                        .setSingleChoiceItems(result, -1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    speechSelectStr = mResult.get(which);
                                }
                        }).setPositiveButton(getString(R.string.cm_ok_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (speechSelectStr != null) {
                                        etSearch.setText(speechSelectStr);
                                    }
                                }
                        }).setNegativeButton(getString(R.string.cm_cancel_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    etSearch.setText("");
                                    speechSelectStr = null;
                                }
                        }).create();
                ad.show();
            }
            break;
        }
    }

    /**
     * 확인버튼 클릭 시 스냅샷 하기위해 카메라 이동 위치 메세지 전송
     */
    private void sendUserLocation() {
        // Positions are compared after rounding to three decimals, roughly a hundred metres of
        // latitude: a camera target of 37.56621 and a stored lat of 37.56649 both format as
        // "37.566", so they count as the same point.
        CameraPosition nowPosi = googleMap.getCameraPosition();
        final String nowLat = String.format("%.3f", nowPosi.target.latitude);
        final String nowLng = String.format("%.3f", nowPosi.target.longitude);
        final String tarLat = String.format("%.3f", lat);
        final String tarLng = String.format("%.3f", lng);

        // 자동로딩중지 타이머
        getAddrResultHandler.sendEmptyMessageDelayed(GET_SNAP_SHOT, 10000); 

        // The ten-second GET_SNAP_SHOT message posted above is a fallback that snapshots wherever
        // the camera is; both branches here remove it once they take the snapshot themselves, so
        // it is not taken twice.
        if (nowLat.equals(tarLat) && nowLng.equals(tarLng)) {
            getAddrResultHandler.removeMessages(GET_SNAP_SHOT);
            googleMap.snapshot(srCb);
        } else {
            LatLng point = new LatLng(lat, lng);
            visibleProgress();
            // Replaces the current camera listener; the snapshot is taken on the first camera
            // change whose rounded target matches lat and lng.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    final String movLat = String.format("%.3f", position.target.latitude);
                    final String movLng = String.format("%.3f", position.target.longitude);
                    if (movLat.equals(tarLat) && movLng.equals(tarLng)) {
                        getAddrResultHandler.removeMessages(GET_SNAP_SHOT);
                        goneProgress();
                        googleMap.snapshot(srCb);
                    }
                }
            });
            // Zoom 12 is lower than the 14 used for location readings, so the snapshot covers a
            // wider area.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 12));
        }
    }

    /**
     * 맵 로딩 중 프로그레스 바 보이도록 설정
     */
    private void visibleProgress() {
        // Both progress toggles check the current visibility first, so repeated calls from
        // overlapping timers and callbacks have no further effect.
        if (rlLoadingProgress.getVisibility() == View.GONE) {
            rlLoadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 맵 로딩 중 프로그레스 바 안보이도록 설정
     */
    private void goneProgress() {
        if (rlLoadingProgress.getVisibility() == View.VISIBLE) rlLoadingProgress.setVisibility(View.GONE);
    }

    /**
     * 화면 클릭 시 호출되는 콜백 (화면 이미지 스냅샷 후 화면 닫기)
     */
    private SnapshotReadyCallback srCb = new SnapshotReadyCallback() {
        @Override
        public void onSnapshotReady(Bitmap snapshot) { // 스냅샷 이미지 생성 완료 시 호출
            Bitmap bm = null;
            // Callers set the IS_BLOG_WRITE extra to get a full-width strip instead of the default
            // square.
            if (MapViewActivity.this.getIntent().getBooleanExtra("IS_BLOG_WRITE", false)) {
                bm = cropCenterBitmapForBlogWrite(snapshot);
            } else {
                bm = cropCenterBitmapHalfWid(snapshot);
            }
            // A null path means saving failed; the activity then stays open and shows a toast
            // instead of returning a result.
            String bmPath = saveLocationSnapShot(bm);
            if (bmPath != null) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(INTENT_RESULT_LOCATION_BM, bmPath);
                resultIntent.putExtra(INTENT_RESULT_LOCATION_LAT, lat);
                resultIntent.putExtra(INTENT_RESULT_LOCATION_LNG, lng);
                resultIntent.putExtra(INTENT_RESULT_LOCATION_ADDR, nowLocation);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else {
                // A single Toast is reused across errors, so a new message replaces the text
                // rather than creating a second Toast.
                if (errorToast == null) {
                    errorToast = Toast.makeText(MapViewActivity.this, getString(R.string.location_cant_load),
                            Toast.LENGTH_SHORT);
                } else {
                    errorToast.setText(getString(R.string.location_cant_load));
                }
                errorToast.show();
            }
        }
    };

    /**
     * Bitmap 사진 가로 기준 1/2 사이즈만큼 crop하기
     * 
     * @param src - crop할 bitmap
     * @return - crop된 bitmap or null
     */
    public static Bitmap cropCenterBitmapHalfWid(Bitmap src) {
        // Cuts a square whose side is half the width, starting a quarter of the way in on each
        // axis: a 1080x1920 snapshot gives x=270, y=480 and a 540x540 result centred horizontally.
        if (src == null) return null;

        final int width = src.getWidth();
        final int height = src.getHeight();
        final int x = width / 4;
        final int y = height / 4;
        final int crop = width / 2;
        return Bitmap.createBitmap(src, x, y, crop, crop);
    }

    /**
     * 블로그 글쓰기용 crop (전체 가로, 높이 1/4 지점부터 1/4 높이만큼)
     */
    public static Bitmap cropCenterBitmapForBlogWrite (Bitmap src) {
        // A 1080x1920 snapshot gives y=480 and a 1080x480 strip: a quarter of the height, starting
        // a quarter of the way down.
        if (src == null) return null;

        final int width = src.getWidth();
        final int height = src.getHeight();
        final int x = 0;
        final int y = height / 4;
        final int crop = height / 4;
        return Bitmap.createBitmap(src, x, y, width, crop);
    }

    /**
     * 화면 클릭 시 이미지 스냅샷 이미지 파일로 저장 후 경로 리턴
     * 
     * @param bm - save할 bitmap
     * @return - 저장된 파일의 경로
     */
    private String saveLocationSnapShot(Bitmap bm) {
        String path = null;
        try {
            // Builds the target path under a "chatroom/location" directory of the disk cache plus
            // the fixed file name, then creates any missing parent directories before opening the
            // stream.
            path = FileIOUtil.getDefaultDiskCachePath(MapViewActivity.this, 
                    "chatroom" + File.separator + "location")
                    + TEMP_LOCATION_BM_PATH;
            File dir = new File(path);
            if (!dir.getParentFile().exists()) 
                dir.getParentFile().mkdirs();
            path = dir.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(path);
            // JPEG at quality 95. If bm is null, because a null snapshot passed through the crop
            // helpers, this throws, is caught below, and the method returns null.
            bm.compress(CompressFormat.JPEG, 95, fos);
            fos.close();
        } catch (Exception e) {
            Log.e("OV_TALK", e.toString(), e);
            
            // Only a storage-full write error gets a dialog, posted through the handler; every
            // other failure is just logged. In both cases the caller receives null.
            if (FileIOUtil.checkSdCardWriteException(e)) {
                getAddrResultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LayoutUtil
                                .showDefaultDialog(
                                        MapViewActivity.this,
                                        getString(R.string.exception_not_enough_storage),
                                        getString(R.string.cm_ok_btn), null, false,
                                        null, null);
                    }
                });
            }
            path = null;
        }
        return path;
    }

    /**
     * Stays true until the first GPS or network reading reaches setProviderResult; after that both
     * listeners ignore readings and getPhoneSaveLocation does nothing.
     */
    private boolean locationFlag = true;
    /**
     * Set once getPhoneSaveLocation finds any fallback location; it is one of the three flags that
     * let searchLocation proceed.
     */
    private boolean getSaveLocation = false;

    /**
     * 입력된 검색어로 장소 검색 요청 (위치 로딩 중이면 안내 메세지 출력)
     */
    private void searchLocation() {
        // Searching waits until some location source has reported. A provider reading clears
        // locationFlag, the map layer clears myLocationFlag and a fallback sets getSaveLocation;
        // any one of these unblocks it.
        if (myLocationFlag && locationFlag && !getSaveLocation) {
            if (errorToast == null) {
                errorToast = Toast.makeText(MapViewActivity.this, getString(R.string.gps_loading), Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(getString(R.string.gps_loading));
            }
            errorToast.show();
        } else {
            final String keyWord = etSearch.getText().toString();
            // Blank or whitespace-only keywords are ignored without any message.
            if (keyWord != null && !"".equals(keyWord.trim())) {
                // The dialog is dismissed in handleMessage when the search reply arrives.
                progressDialog = ProgressDialog.show(this, getString(R.string.cm_p_wait),
                        getString(R.string.location_searching));
                httpUtil.requestMapSearch(new ResultHandler(this), keyWord);
            }
        }
    }

    /**
     * 음성인식을 이용한 장소 검색
     */
    private void searchSpeech() {
        // Builds a language tag such as "en-US" from the device locale.
        String deviceNCCode = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        Intent sIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        sIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        sIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, deviceNCCode);
        sIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.location_speak_msg));
        try {
            // If no recognizer activity is available this throws, the exception is ignored, and
            // nothing happens.
            startActivityForResult(sIntent, GOOGLE_STT);
        } catch (Exception e){
        }
    }

    /**
     * 구글 서버의 위치정보 응답 json 데이터 분석 후 응답받은 위치의 주소명 reverse geocod 조회
     * 
     * @param result - reverse geocod 조회 응답 데이터
     */
    private void setUserCurrentAddr(String result) {
        // Reads the server's reverse-geocoding JSON and uses the formatted_address of the first
        // entry in "results" that has one. Parse or cast errors leave addr null, and the map is
        // left untouched.
        if (result != null && !"".equals(result.trim())) {
            JSONParser jParse = new JSONParser();
            JSONObject jObj;
            String addr = null;
            try {
                jObj = (JSONObject) jParse.parse(result);
                if (jObj.containsKey("results")) {
                    JSONArray jAddrArray = (JSONArray) jObj.get("results");
                    for (int i = 0; i < jAddrArray.size(); i++) {
                        JSONObject jAddrSubObj = (JSONObject) jAddrArray.get(i);
                        if (jAddrSubObj.containsKey("formatted_address")) {
                            addr = (String) jAddrSubObj.get("formatted_address");
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
            if (addr != null) { // 응답받은 위치의 주소명이 있으면 마커로 표시
                // From here on the target-matching camera listeners skip their marker step, so
                // they no longer replace this server address.
                isAddrDisplay = true;
                if (marker != null) marker.remove();
                // clear() removes every marker, including searchMarker. The new marker is placed
                // at lat and lng as they stand when the reply arrives.
                googleMap.clear();
                LatLng myLocation = new LatLng(lat, lng);
                goneProgress();
                marker = googleMap.addMarker(new MarkerOptions().position(myLocation).snippet(addr));
                marker.showInfoWindow();
            }
        }
    }

    private boolean isAddrDisplay = false;      // 주소값 불러왔는지 여부 (true : 불러옴)
    /**
     * Both listeners pass on only the first reading, while locationFlag is still true; they are
     * unregistered in onPause.
     */
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onLocationChanged(Location location) { // gps 위치정보 수신 시 호출
            if (locationFlag) setProviderResult(location);
        }
    };
    private LocationListener networkListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
        @Override
        public void onLocationChanged(Location location) { // network 위치정보 수신 시 호출
            if (locationFlag) setProviderResult(location);
        }
    };
    
    /**
     * GPS, network 위치 업데이트 요청 후 일정 시간 뒤 저장된 위치 조회 메세지 전송
     */
    private void setUpMap() {
        // Updates come at least 5000 ms and 2 metres apart. If no reading arrives within five
        // seconds, the delayed GET_MY_LOCATION message starts the fallback chain in
        // getPhoneSaveLocation; setProviderResult removes that message otherwise.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 2, gpsListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 2,
                networkListener);
        getAddrResultHandler.sendEmptyMessageDelayed(GET_MY_LOCATION, 5000);
    }

    /**
     * GPS 또는 network를 이용해 위치정보 수신 시 해당 위치로 카메라 이동
     * 
     * @param location - 수신된 위치정보
     */
    private void setProviderResult(Location location) {
        // Clearing the flag first makes later readings from either listener no-ops, and the
        // pending fallback is cancelled.
        locationFlag = false;
        getAddrResultHandler.removeMessages(GET_MY_LOCATION);

        lat = location.getLatitude();
        lng = location.getLongitude();
        LatLng myLocation = new LatLng(lat, lng);
        visibleProgress();

        nowLocation = null;
        // Can return null when the Geocoder fails; the server lookup then runs asynchronously, and
        // its answer arrives later through setUserCurrentAddr.
        nowLocation = getCurrentAddrss(lat, lng);

        // Stores the reading as strings so that getPhoneSaveLocation can reuse it when no other
        // source is available next time.
        SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
        spf.edit().putString("LOCATION_LAT", String.valueOf(lat)).putString("LOCATION_LNG", String.valueOf(lng)).commit();

        if (nowLocation == null)
            nowLocation = getString(R.string.cm_current_location);

        // Rounded targets for matching the camera: the marker is placed only when the camera
        // reaches this point and no server address has been shown yet.
        final String tarLat = String.format("%.3f", lat);
        final String tarLng = String.format("%.3f", lng);

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                final String movLat = String.format("%.3f", position.target.latitude);
                final String movLng = String.format("%.3f", position.target.longitude);
                if (movLat.equals(tarLat) && movLng.equals(tarLng) && !isAddrDisplay) {
                    if (marker != null)
                        marker.remove();
                    googleMap.clear();
                    goneProgress();
                    marker = googleMap.addMarker(new MarkerOptions().position(myLocation).snippet(nowLocation));
                    marker.showInfoWindow();
                }
            }
        });
        // The ten-second runnable below hides the spinner even if no matching camera change ever
        // comes.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));

        rlLoadingProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                goneProgress();
            }
        }, 10000);
        // Installs the general listener, which replaces the target-matching one set above because
        // the map keeps only one camera-change listener.
        setOnCameraChangeListener();
    }

    /**
     * Cleared by the first onMyLocationChange, after which later updates from the map layer are
     * ignored.
     */
    boolean myLocationFlag = true;       // Map 화면에 최신 사용자 위치 출력을 위한 boolean 값
    /**
     * 폰에서 사용가능한 last known location 얻어오기 (없을 시 구글맵 내 위치, 그 다음 마지막으로 저장된 위치 사용)
     */
    @SuppressWarnings("deprecation")
    private void getPhoneSaveLocation() {
        // Runs from the GET_MY_LOCATION timeout and does nothing if a provider reading already
        // cleared locationFlag. Sources are tried in order: GPS last-known, network last-known,
        // the map's my-location dot, then the saved preferences.
        if (locationFlag) {
            if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                setLastKnownLocation(lastLocation);
                getSaveLocation = true;
            } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                Location lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                setLastKnownLocation(lastLocation);
                getSaveLocation = true;
            } else {
                // Enables the my-location layer and registers this activity as its listener, so
                // even if no dot is ready now, a later onMyLocationChange can still set the
                // location once.
                googleMap.setMyLocationEnabled(true);
                googleMap.setOnMyLocationChangeListener(this);
                if (googleMap.getMyLocation() != null) {
                    Location lastLocation = googleMap.getMyLocation();
                    setLastKnownLocation(lastLocation);
                    getSaveLocation = true;
                } else {
                    
                    SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
                    // -100 marks a missing or unparsable value; the saved point is used only when
                    // both parsed values differ from it.
                    double sharedLat = -100;
                    double sharedLng = -100;
                    try {
                        sharedLat = Double.valueOf(spf.getString("LOCATION_LAT", "-100"));
                        sharedLng = Double.valueOf(spf.getString("LOCATION_LNG", "-100"));
                    } catch (Exception e) {
                    }
                    if (sharedLat != -100 && sharedLng != -100) {
                        getSaveLocation = true;
                        final LatLng prevLocation = new LatLng(sharedLat, sharedLng);
                        final String tarLat = String.format("%.3f", sharedLat);
                        final String tarLng = String.format("%.3f", sharedLng);
                        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                            @Override
                            public void onCameraChange(CameraPosition position) {
                                final String movLat = String.format("%.3f", position.target.latitude);
                                final String movLng = String.format("%.3f", position.target.longitude);
                                if (movLat.equals(tarLat) && movLng.equals(tarLng) && !isAddrDisplay) {
                                    if (marker != null) marker.remove();
                                    googleMap.clear();
                                    goneProgress();
                                    // Unlike the other target listeners, this one also resets lat
                                    // and lng to the camera target and geocodes that point, while
                                    // the marker itself stays at the saved location.
                                    lat = position.target.latitude;
                                    lng = position.target.longitude;
                                    nowLocation = getCurrentAddrss(lat, lng);
                                    if (TextUtils.isEmpty(nowLocation))
                                        nowLocation = getString(R.string.cm_current_location);
                                    marker = googleMap.addMarker(new MarkerOptions().position(prevLocation).snippet(nowLocation));
                                    marker.showInfoWindow();
                                }
                            }
                        });
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(prevLocation, 14));
                    }
                }
            }
            // Runs after whichever branch ran, even when none found a location, and replaces any
            // target-matching listener that branch installed.
            setOnCameraChangeListener();
        }
    }

    /**
     * Map의 InfoWindow와 InfoWindow 클릭 시 호출되는 콜백 추가 + 카메라 이동 이벤트 추가
     */
    private void setOnCameraChangeListener() {
        // Info windows are drawn by MapInfoAdapter; tapping one leads to sendUserLocation.
        googleMap.setInfoWindowAdapter(new MapInfoAdapter(this));
        googleMap.setOnInfoWindowClickListener(onInfoWindowClickListener);
        // General listener: after every camera move, including the user's own pans, it rebuilds
        // the marker at the new centre, makes that centre the selected point and geocodes its
        // address again. Panning to 37.50, 127.03 sets lat and lng to those values and the snippet
        // to that address, or to the current-location label if the Geocoder returns nothing.
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                if (marker != null) marker.remove();
                googleMap.clear();
                goneProgress();
                lat = position.target.latitude;
                lng = position.target.longitude;
                LatLng prevLocation = new LatLng(lat, lng);
                nowLocation = getCurrentAddrss(lat, lng);
                if (TextUtils.isEmpty(nowLocation))
                    nowLocation = getString(R.string.cm_current_location);

                marker = googleMap.addMarker(new MarkerOptions().position(prevLocation).snippet(nowLocation));
                marker.showInfoWindow();
            }
        });
    }

    /**
     * InfoWindow 클릭 시 호출되는 콜백 (화면 이동 끝나면 스냅샷 저장으로 넘어감)
     */
    private OnInfoWindowClickListener onInfoWindowClickListener = new OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker marker) {
            // A tap before any location is known, with either coordinate still 0, only shows a
            // toast.
            if (googleMap != null && lat != 0 && lng != 0) {
                sendUserLocation();
            } else {
                if (errorToast == null) {
                    errorToast = Toast.makeText(MapViewActivity.this, getString(R.string.location_loaded_msg),
                            Toast.LENGTH_SHORT);
                } else {
                    errorToast.setText(getString(R.string.location_loaded_msg));
                }
                errorToast.show();
            }
        }
    };
    
    @Override
    public void onMyLocationChange(Location location) {
        // Only the first my-location update is used; the layer keeps reporting, but later calls
        // are ignored.
        if (myLocationFlag) {
            myLocationFlag = false;
            lat = location.getLatitude();
            lng = location.getLongitude();
            LatLng myLocation = new LatLng(lat, lng);
            visibleProgress();
    
            nowLocation = null;
            nowLocation = getCurrentAddrss(lat, lng);
    
            SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
            spf.edit().putString("LOCATION_LAT", String.valueOf(lat)).putString("LOCATION_LNG", String.valueOf(lng)).commit();
    
            if (nowLocation == null)
                nowLocation = getString(R.string.cm_current_location);
    
            final String tarLat = String.format("%.3f", lat);
            final String tarLng = String.format("%.3f", lng);
    
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    final String movLat = String.format("%.3f", position.target.latitude);
                    final String movLng = String.format("%.3f", position.target.longitude);
                    if (movLat.equals(tarLat) && movLng.equals(tarLng) && !isAddrDisplay) {
                        if (marker != null)
                            marker.remove();
                        googleMap.clear();
                        goneProgress();
                        marker = googleMap.addMarker(new MarkerOptions().position(myLocation).snippet(nowLocation));
                        marker.showInfoWindow();
                    }
                }
            });
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
    
            rlLoadingProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goneProgress();
                }
            }, 10000);
            // Installs the general listener again so later pans keep updating the marker.
            setOnCameraChangeListener();
        }
    }

    /**
     * Phone에 저장된 last known location 설정
     * 
     * @param location - phone에 저장된 last known location
     */
    private void setLastKnownLocation(Location location) {
        // Same sequence as setProviderResult, but locationFlag stays true, so a later GPS or
        // network reading still goes through setProviderResult. It installs no general listener;
        // its caller getPhoneSaveLocation does that.
        lat = location.getLatitude();
        lng = location.getLongitude();
        LatLng myLocation = new LatLng(lat, lng);
        visibleProgress();

        nowLocation = null;
        nowLocation = getCurrentAddrss(lat, lng);

        SharedPreferences spf = getSharedPreferences("TALK", Context.MODE_PRIVATE);
        spf.edit().putString("LOCATION_LAT", String.valueOf(lat))
                .putString("LOCATION_LNG", String.valueOf(lng))
                .commit();

        if (nowLocation == null)
                nowLocation = getString(R.string.cm_current_location);
        
        final String tarLat = String.format("%.3f", lat);
        final String tarLng = String.format("%.3f", lng);

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                final String movLat = String.format("%.3f", position.target.latitude);
                final String movLng = String.format("%.3f", position.target.longitude);
                if (movLat.equals(tarLat) && movLng.equals(tarLng) && !isAddrDisplay) {
                    if (marker != null) 
                        marker.remove();
                    googleMap.clear();
                    goneProgress();
                    marker = googleMap.addMarker(new MarkerOptions().position(myLocation).snippet(nowLocation));
                    marker.showInfoWindow();
                }
            }
        });
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
    }

    /**
     * Bitmap 사진을 지정한 size만큼 crop하기 위한 메서드
     * 
     * @param src - crop할 bitmap
     * @param w - crop할 사진의 width size
     * @param h - crop할 사진의 height size
     * @return - crop된 bitmap
     */
    public static Bitmap cropCenterBitmap(Bitmap src, int w, int h) {
        // Centres a w by h window on src, clamped to the source size. An 800x600 source with
        // w=h=400 gives x=200, y=100 and a 400x400 result; 300x600 gives x=0, y=100 and 300x400;
        // 300x300 is returned unchanged because both sides are smaller.
        if (src == null) return null;

        int width = src.getWidth();
        int height = src.getHeight();
        if (width < w && height < h) return src;

        int x = 0;
        int y = 0;

        if (width > w) {
            x = (width - w) / 2;
        }

        if (height > h) {
            y = (height - h) / 2;
        }

        int cw = w; 
        int ch = h; 

        if (w > width) {
            cw = width;
        }

        if (h > height) {
            ch = height;
        }

        return Bitmap.createBitmap(src, x, y, cw, ch);
    }

    /**
     * 주소 정보 받아오기 위한 Reverse GeoCoder.
     * Geocoder 조회 실패(IOException) 시 서버에 주소 조회를 요청한다.
     * @return 주소 문자열 or null
     */
    private String getCurrentAddrss(double latitude, double longitude) {
        // Uses the configuration locale so address lines come back in the UI language.
        Geocoder geoCoder = new Geocoder(this, getResources().getConfiguration().locale);
        List<Address> addresses = null;
        String Area = null;
        try {
            // Up to five candidates are requested, but only the first is used: its address lines
            // are joined with a newline after each, stopping at the first null line. A null list
            // throws here, is caught by the generic catch, and the method returns null.
            addresses = geoCoder.getFromLocation(latitude, longitude, 5);
            if (addresses.size() > 0) {
                Address mAddress = addresses.get(0);
                StringBuffer strbuf = new StringBuffer();
                for (int i = 0; ; i++) {
                    String buf = mAddress.getAddressLine(i);
                    if (buf == null) {
                        break;
                    } else {
                        strbuf.append(buf + "\n");
                    }
                }
                Area = strbuf.toString();
            } 
        } catch (IOException e) {
            // On IOException the address is requested from the server instead, using the lat and
            // lng fields; this method still returns null, and the reply arrives later as
            // GET_ADDR_RESULT.
            GetAddrGeoCoding getAddr = new GetAddrGeoCoding();
            getAddr.requestMapAddr(getAddrResultHandler, "" + lat, "" + lng, getResources().getConfiguration().locale.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Area;
    }

    /**
     * 주소명 업데이트 Handler
     */
    private Handler getAddrResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One main-thread handler carries three kinds of message: server address replies, the
            // five-second location fallback and the ten-second snapshot fallback.
            switch (msg.what) {
            case GetAddrGeoCoding.GET_ADDR_RESULT:
                String result = (String) msg.obj;
                setUserCurrentAddr(result);
                break;
            case GET_MY_LOCATION:
                getPhoneSaveLocation();
                break;
            // Reached only if the camera never matched the target within ten seconds; the map is
            // captured wherever it stands, while lat and lng keep the target values.
            case GET_SNAP_SHOT:
                goneProgress();
                googleMap.snapshot(srCb);
                break;
            }
        }
    };

    /**
     * 서버로부터 위치정보 Json 파일 받아오는 Handler
     *
     */
    static class ResultHandler extends Handler {
        /**
         * Holds the activity weakly so a pending search reply does not keep a finished activity
         * alive; if the activity has been collected, the reply is dropped.
         */
        private final WeakReference<MapViewActivity> mActivity;

        ResultHandler(MapViewActivity activity) {
            mActivity = new WeakReference<MapViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MapViewActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Reads a "result" status and, on "success_result", a "searchList" string list from the
     * message bundle. "timeout_result" shows the network message; every other status shows the
     * search failure message.
     */
    private void handleMessage(Message msg) {
        progressDialog.dismiss();
        final String result = msg.getData().getString("result");
        ArrayList<String> searchList = new ArrayList<String>();
        if (result.equals("success_result")) {
            searchList = msg.getData().getStringArrayList("searchList");
            String[] searches = searchList.toArray(new String[searchList.size()]);
            setSearchList(searches);
        } else if (result.equals("timeout_result")) {
            errorString = getString(R.string.cm_cmt_check_network);
            if (errorToast == null) {
                errorToast = Toast.makeText(MapViewActivity.this, errorString, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(errorString);
            }
            errorToast.show();
        } else if (result.equals("fail_map_result")) {
            errorString = getString(R.string.cm_v_search_log);
            if (errorToast == null) {
                errorToast = Toast.makeText(MapViewActivity.this, errorString, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(errorString);
            }
            errorToast.show();
        } else {
            errorString = getString(R.string.cm_v_search_log);
            if (errorToast == null) {
                errorToast = Toast.makeText(MapViewActivity.this, errorString, Toast.LENGTH_SHORT);
            } else {
                errorToast.setText(errorString);
            }
            errorToast.show();
        }
    }

    /**
     * EditText TextWatcher. 입력된 텍스트가 비었을 때 검색자동완성 리스트 닫기.
     */
    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String strChanged = s.toString();
            // Only hides the list; it is shown again only by setSearchList after a search.
            if ("".equals(strChanged.trim())) { // 공백일 때 자동완성 끄기.
                rlSearchList.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 장소 검색하려는 location respone로 받아서 자동완성 리스트에 보여주기.
     * 
     * @param results 구글맵API로부터 response 받은 데이터.
     */
    protected void setSearchList(String[] results) {
        InputMethodManager immKeyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard before the results are displayed.
        immKeyboard.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        try {
            // results is a flat array of triplets: display text, latitude, longitude. Seven
            // entries give 7/3 = 2 items and the seventh is ignored; fewer than three entries show
            // the failure toast.
            if (3 <= results.length) {
                rlSearchList.setVisibility(View.VISIBLE);
                searchResultItem.clear();
                int length = Integer.valueOf(results.length / 3);
                for (int i = 0; i < length; ++i) {
                    SearchResultValue srValue = new SearchResultValue();
                    int index = i * 3;
                    // Coordinates are parsed as Float and so keep only float precision; a
                    // non-numeric value throws, and the catch below empties the list.
                    LatLng latlng = new LatLng(Float.valueOf(results[index + 1]), Float.valueOf(results[index + 2]));
                    srValue.latlng = latlng;
                    String goalStr = results[index];
                    // Text before the first comma is the name and the next piece is the address:
                    // "Cafe,Main St,Seoul" gives name "Cafe" and addr "Main St", and the rest is
                    // dropped. Without a comma the name doubles as the address; an empty string
                    // has no tokens, so nextToken throws and the catch runs.
                    StringTokenizer st = new StringTokenizer(goalStr, ",");
                    if (st.countTokens() > 1) {
                        srValue.name = st.nextToken();
                        srValue.addr = st.nextToken();
                    } else {
                        srValue.name = st.nextToken();
                        srValue.addr = srValue.name;
                    }
                    searchResultItem.add(srValue);
                }
                searchAdapter.notifyDataSetChanged();
            } else {
                searchResultItem.clear();
                searchAdapter.notifyDataSetChanged();
                rlSearchList.setVisibility(View.GONE);
                errorString = getString(R.string.cm_v_search_log);
                Toast.makeText(MapViewActivity.this, errorString, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any parse failure discards the whole batch, including the items built before the
            // failing one.
            searchResultItem.clear();
            searchAdapter.notifyDataSetChanged();
            rlSearchList.setVisibility(View.GONE);
            errorString = getString(R.string.cm_v_search_log);
            Toast.makeText(MapViewActivity.this, errorString, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ListView 클릭시 아이템 리스트 밖으로 이동 후 좌표로 포커스 이동
     * 
     * @param value 좌표 위치로 포커스 이동.
     */
    protected void adjustToPoints(SearchResultValue value) {
        // Collapses the list, then makes the chosen point the selected location, so a later
        // info-window tap snapshots it.
        searchResultItem.clear();
        searchAdapter.notifyDataSetChanged();
        rlSearchList.setVisibility(View.GONE);

        // 이전에 눌렀던 검색결과 마커삭제 후 선택한 검색결과 항목 좌표로 이동.
        if (searchMarker != null)
            searchMarker.remove();
        googleMap.clear();
        lat = value.latlng.latitude;
        lng = value.latlng.longitude;

        goneProgress();

        // Hue 144 sets search results apart from the default-coloured location marker, and zoom 17
        // is closer than the location views. While the general camera listener is active, the
        // camera changes from this animation replace this marker with one at the camera centre.
        searchMarker = googleMap.addMarker(new MarkerOptions().position(value.latlng)
                .title(value.name).snippet(value.addr).icon(BitmapDescriptorFactory
                .defaultMarker(144.0f)));
        searchMarker.showInfoWindow();

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(value.latlng, 17));
    }

    /**
     * 검색 시 완성 시 보여지는 자동완성 리스트 뷰 아이템과 데이터를 처리하는 Adapter.
     */
    private class MapSearchListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public MapSearchListAdapter() {
            inflater = (LayoutInflater) MapViewActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The adapter reads searchResultItem directly, so every change to that list must be
            // followed by notifyDataSetChanged, as setSearchList and adjustToPoints do.
            return searchResultItem.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResultItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SearchResultValue value = searchResultItem.get(position);
            MsListViewHolder holder;
            // Recycled rows reuse the holder stored in the view tag instead of repeating
            // findViewById.
            if (convertView == null) {
                holder = new MsListViewHolder();
                convertView = inflater.inflate(R.layout.activity_map_view_search_item, parent, false);
                holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_map_view_search_item_name);
                holder.tvItemAddr = (TextView) convertView.findViewById(R.id.tv_map_view_search_item_addr);
                convertView.setTag(holder);
            } else {
                holder = (MsListViewHolder) convertView.getTag();
            }
            holder.tvItemName.setText(value.name);
            holder.tvItemAddr.setText(value.addr);

            return convertView;
        }

        /**
         * Map Search ListView Item ViewHolder
         */
        public class MsListViewHolder {
            public TextView tvItemName;
            public TextView tvItemAddr;
        }
    }

    /**
     * 검색 자동완성 Listview Item 하나의 아이템의 정보를 담고있는 구조체.
     * LatLng, 위치 표시명, 지역명 3가지 값 갖는다.
     */
    private class SearchResultValue {
        /**
         * latlng defaults to null, but setSearchList assigns it before adding each item.
         */
        public LatLng latlng = null;
        public String addr = "";
        public String name = "";

        public SearchResultValue() {
        }
    }

    /**
     * 자동완성 리스트뷰 아이템 중 하나 선택 시 해당 좌표로 이동
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes searchResultItem, the same list the adapter draws from.
            adjustToPoints(searchResultItem.get(position));
        }
    };
}
