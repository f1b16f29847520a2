/*
 * Shows a map centred on a latitude and longitude passed in the launching intent, with a marker
 * whose info window carries an optionally downloaded image and an address. onCreate reads the
 * extras and calls setMarker, which sets up the image loader and calls showMapMarker right away,
 * and again when the loader's listener delivers a bitmap. showMapMarker looks up the address,
 * animates the camera, and adds the marker once the camera target reaches the marker's
 * whole-degree cell. When the platform Geocoder throws an IOException, the address arrives later
 * through a handler, and isAnimation decides whether it goes straight into a new marker or is kept
 * in nowLocation for the camera listener.
 */
package com.net.two.nine.three.tel.telink.activity.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.adapter.MapMarkerInfoAdapter;
import com.net.two.nine.three.tel.telink.utils.GetAddrGeoCoding;
import com.net.two.nine.three.tel.telink.utils.cache.ILImageView;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoader;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoaderConfig;
import com.net.two.nine.three.tel.telink.utils.cache.ImageLoadingListener;

import java.io.IOException;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * 지도상의 주어진 위치에 마커와 주소 표시
 * */
public class MapViewMarkerActivity extends FragmentActivity implements LocationListener {

	private GoogleMap googleMap;
	private Marker marker;
	private String downloadUrl = null;
	/**
	 * Coordinates stay as intent strings and are parsed again in both showMapMarker and
	 * setUserCurrentAddr.
	 */
	private String lat = null;
	private String lng = null;
	/**
	 * Address text shared by the synchronous lookup, the handler path and the camera listener;
	 * null makes the listener fall back to the fixed snippet.
	 */
	private String nowLocation = null;
	private ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_view_marker);

		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fm_map_view_marker)).getMap();

		lat = getIntent().getStringExtra("MARKER_LAT");
		lng = getIntent().getStringExtra("MARKER_LNG");
		downloadUrl = getIntent().getStringExtra("DOWNLOAD_URL");
		setMarker();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ImageLoader release
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	/**
	 * Decoded images get half the device width and half the map image dimension, so a 1080 px wide
	 * screen gives a default width of 540; the queue holds 2 requests and the cache 4 entries.
	 */
	private void initImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int height = (int) getResources().getDimension(
				R.dimen.image_blog_map_img_height_size);

		ImageLoaderConfig config = new ImageLoaderConfig();
		config.setDefaultWidth(deviceWidth / 2);
		config.setDefaultHeight(height / 2);
		config.setQueueSize(2);

		imageLoader.setMaxCache(4);
		imageLoader.init(MapViewMarkerActivity.this, config);
	}

	/**
	 * addLoadData may return a bitmap at once; otherwise null is passed now and onLoadingBitmap
	 * later calls showMapMarker a second time with the image.
	 */
	private void setMarker() {
		initImageLoader();

		if (downloadUrl != null) {
			Bitmap bm = imageLoader.addLoadData(downloadUrl, 6,
					new ILImageView(MapViewMarkerActivity.this), null, loadingListener,
					null);

			if (bm != null) {
				showMapMarker(bm);
			} else {
				showMapMarker(null);
			}
		} else {
			showMapMarker(null);
		}
	}

	/**
	 * Installs a fresh info window adapter for the given bitmap, which may be null, then positions
	 * the camera and registers the listeners.
	 */
	private void showMapMarker(Bitmap bm) {
		googleMap.setInfoWindowAdapter(new MapMarkerInfoAdapter(this, bm));

		double markerLat = 0;
		double markerLng = 0;
		try {
			markerLat = Double.valueOf(lat);
			markerLng = Double.valueOf(lng);
		} catch (Exception e) {
			// finish() only schedules closing the activity, so the rest of this method still runs
			// with 0,0.
			finish();
		}
		final LatLng myLocation = new LatLng(markerLat, markerLng);
		// Truncation toward zero to whole degrees: 37.56 and 37.12 both give 37, and the camera
		// listener only compares these cells.
		final int tLat = (int) markerLat;
		final int tLng = (int) markerLng;

		// Map 중앙으로 마커 이동
		nowLocation = null;
		// Returns null both when nothing is found and when the lookup falls back to the network
		// request.
		nowLocation = getCurrentAddrss(markerLat, markerLng);

		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));

		// Every camera change whose target lies in the marker's degree cell adds a marker and
		// opens its info window.
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition cp) {
				int movLat = (int) cp.target.latitude;
				int movLng = (int) cp.target.longitude;
				
				// 움직인 거리와 마커의 위치와의 거리를 비교
				if (movLat == tLat && movLng == tLng) {
					// 맵 이동 완료 후 호출하기 위해
					isAnimation = true;
					
					if (nowLocation == null) {
						marker = googleMap.addMarker(new MarkerOptions()
						.position(myLocation).snippet("받은 위치"));
					} else {
						marker = googleMap
								.addMarker(new MarkerOptions().position(myLocation)
										.snippet(nowLocation));
					}
					
					marker.showInfoWindow();
				}
			}
		});
		
		// Re-centres on the marker at the same zoom level 14 used above.
		findViewById(R.id.ibtn_map_view_marker_location).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 14));
				
			}
		});
	}

	/**
	 * 현재 주소 구함
	 * 
	 * @param latitude
	 *            위도
	 * @param longitude
	 *            경도
	 * @return 현재 주소
	 */
	private String getCurrentAddrss(double latitude, double longitude) {
		// Uses the first of up to 5 results and joins its address lines, each followed by a
		// newline, until getAddressLine returns null; two lines A and B give "A\nB\n".
		Geocoder geoCoder = new Geocoder(this, getResources().getConfiguration().locale);
		String Area = null;

		try {
			List<Address> list = geoCoder.getFromLocation(latitude, longitude, 5);
			if (list.size() > 0) {
				Address mAddress = list.get(0);
				StringBuffer strbuf = new StringBuffer();
				int buff = 0;
				while (true) {
					String buf = mAddress.getAddressLine(buff);
					if (buf != null) {
						strbuf.append(buf + "\n");
					} else {
						break;
					}
					buff++;
				}
				Area = strbuf.toString();
			}
		} catch (IOException e) {
			// 구글 Address api에 request하여 주소를 구함.
			GetAddrGeoCoding getAddr = new GetAddrGeoCoding();
			// Sends the lat and lng fields rather than the method parameters, with the device
			// language; the reply reaches getAddrResultHandler while this method returns null.
			getAddr.requestMapAddr(getAddrResultHandler, lat, lng, getResources()
					.getConfiguration().locale.getLanguage());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Area;

	}

	/**
	 * Google Address api를 사용하여 주소를 구할 경우 핸들러 호출 되는 핸들러
	 */
	private Handler getAddrResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only GET_ADDR_RESULT is handled, with msg.obj expected to hold the response JSON as
			// a string.
			switch (msg.what) {

			case GetAddrGeoCoding.GET_ADDR_RESULT:
				String currAddrJson = (String) msg.obj;
				setUserCurrentAddr(currAddrJson);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 현재 주소 구함
	 * 
	 * @param array_json
	 *            현재 주소 정보
	 */
	private void setUserCurrentAddr(String array_json) {
		// Blank or null input leaves the marker as it is.
		if (array_json == null || "".equals(array_json.trim())) {
			return;
		}

		JSONParser jParse = new JSONParser();
		String addr = null;
		try {
			JSONObject jObj = (JSONObject) jParse.parse(array_json);
			if (jObj.containsKey("results")) {
				JSONArray jAddrArray = (JSONArray) jObj.get("results");
				// Takes formatted_address from the first entry of results that has one; any parse
				// or cast exception leaves addr null, so nothing changes.
				for (int ii = 0; ii < jAddrArray.size(); ii++) {
					JSONObject jAddrSubObj = (JSONObject) jAddrArray.get(ii);
					if (jAddrSubObj.containsKey("formatted_address")) {
						addr = (String) jAddrSubObj.get("formatted_address");
						break;
					}
				}
			}
		} catch (Exception e) {
		}

		if (addr != null) {
			double markerLat = 0;
			double markerLng = 0;
			try {
				markerLat = Double.valueOf(lat);
				markerLng = Double.valueOf(lng);
			} catch (Exception e) {
				finish();
			}
			
			// If the camera already reached the marker, a new marker with this address is shown
			// now; otherwise the address is stored for the camera listener to use.
			if(isAnimation) {
				final LatLng myLocation = new LatLng(markerLat, markerLng);
				marker = googleMap
						.addMarker(new MarkerOptions().position(myLocation)
								.snippet(addr));
				
				marker.showInfoWindow();
				
			} else {
				nowLocation = addr;
			}
		}

	}

	/**
	 * Set to true by the camera listener when the target first matches the marker's cell, and
	 * never reset afterwards.
	 */
	private boolean isAnimation = false;
	// 이미지 로드 후 리스너 호출
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingNetWorkError(int errCode) {
		}

		@Override
		public void onLoadProgress(String key, String downLoadUrl, int pro, int max) {
		}

		// A null bitmap is ignored; otherwise the map setup runs again with the image, animating
		// the camera once more.
		@Override
		public void onLoadingBitmap(String downLoadUrl, Bitmap bm) {
			if (bm != null) {
				showMapMarker(bm);
			}
		}

		@Override
		public void onLoadingComplete(String key, View view, ProgressBar pb,
				String downLoadUrl) {
			// The progress bar argument may be null, so it is hidden only when present.
			if (pb != null) {
				pb.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The LocationListener callbacks have empty bodies, so location updates have no effect here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
