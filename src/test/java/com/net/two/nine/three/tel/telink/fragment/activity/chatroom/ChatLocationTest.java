package com.net.two.nine.three.tel.telink.fragment.activity.chatroom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.net.two.nine.three.tel.telink.AppHost;
import com.net.two.nine.three.tel.telink.R;
import com.net.two.nine.three.tel.telink.activity.maps.MapViewActivity;
import com.net.two.nine.three.tel.telink.activity.maps.MapViewMarkerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telink.server.Account;
import telink.server.Chat;
import telink.server.FileServer;
import telink.server.TalkServer;

/**
 * Sharing a location (J7): "+" -> location opens MapViewActivity; a GPS fix puts the marker there,
 * a tap on its info window takes the snapshot, and the room sends it as 2400/1401 and 1300 type 15
 * with temp_3 "lat,lng". Tapping the bubble opens MapViewMarkerActivity on that point. Searching
 * before any fix is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatLocationTest {

	@Test
	public void shareLocation() throws Exception {
		TalkServer server = AppHost.server();
		AppHost.phoneIn("jp");
		Account me = server.addPhoneAccount("9012341341", "JP", "Map Sender");
		Account friend = server.addPhoneAccount("9012341342", "JP", "Map Friend");
		AppHost.signIn(me);
		AppHost.friendOnDevice(friend.userId, friend.nickName);
		// location allowed and GPS on, as on the user's phone
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<TalkChatRoomActivity> controller = AppHost.openChatRoom(me, friend.userId, 331331);
		TalkChatRoomActivity room = controller.get();

		// "+" -> location (the items follow the main button: map, gallery, camera)
		ViewGroup menu = (ViewGroup) room.findViewById(R.id.sm_chatroom_single_menu);
		AppHost.tap(menu.findViewById(R.id.sat_main));
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.tap(menu.getChildAt(1));
		Intent started = shadowOf(room).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), started.getComponent().getClassName());
		controller.pause().stop();
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, started).setup().get();

		// no fix yet: a search is refused
		((EditText) map.findViewById(R.id.et_map_view_search)).setText("Tokyo Station");
		AppHost.tap(map.findViewById(R.id.btn_map_view_search));
		assertEquals(map.getString(R.string.gps_loading), ShadowToast.getTextOfLatestToast());

		// the GPS fix: the map moves there and marks it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(35.6812);
		fix.setLongitude(139.7671);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		ViewGroup mapView = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.fm_map_view).getView();
		AppHost.waitFor("the marker's info window", 10000, () -> AppHost.shownTexts(mapView).contains(map.getString(R.string.cm_current_location)));

		// a tap on the info window (the view on top of the map): the snapshot goes back to the room, which sends it
		AppHost.tap(mapView.getChildAt(mapView.getChildCount() - 1));
		AppHost.waitFor("the snapshot taken", 10000, map::isFinishing);
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		byte[] snapshot = Files.readAllBytes(new File(result.getStringExtra(MapViewActivity.INTENT_RESULT_LOCATION_BM)).toPath());
		shadowOf(room).receiveResult(started, Activity.RESULT_OK, result);
		controller.restart().resume();
		AppHost.waitFor("the location on the server", 15000, () -> server.chat.sent(me.userId).size() == 1);
		Chat.Message sent = server.chat.sent(me.userId).get(0);
		assertEquals("15", sent.type);
		assertEquals("35.6812,139.7671", sent.temp3);
		assertEquals(Chat.SENT, server.chat.state(sent.msgId, friend.userId));
		assertArrayEquals(snapshot, FileServer.of(server).get("3", sent.msgId, "0"));

		// tapping the bubble opens the marker screen on that point
		View[] bubble = new View[1];
		AppHost.waitFor("the location bubble sent", 10000, () -> (bubble[0] = ChatBubbles.find(room.findViewById(R.id.lv_chatroom), R.id.iv_chatroom_msg_img, sent.msgId)) != null);
		AppHost.tap(bubble[0]);
		MapViewMarkerActivity marker = AppHost.next(room, MapViewMarkerActivity.class);
		assertEquals("35.6812", marker.getIntent().getStringExtra("MARKER_LAT"));
		assertEquals("139.7671", marker.getIntent().getStringExtra("MARKER_LNG"));
		SupportMapFragment markerMap = (SupportMapFragment) marker.getSupportFragmentManager().findFragmentById(R.id.fm_map_view_marker);
		AppHost.waitFor("the received point marked", 10000, () -> !AppHost.shownTexts(markerMap.getView()).isEmpty());
		LatLng centre = markerMap.getMap().getCameraPosition().target;
		assertEquals(35.6812, centre.latitude, 1e-9);
		assertEquals(139.7671, centre.longitude, 1e-9);
	}
}
