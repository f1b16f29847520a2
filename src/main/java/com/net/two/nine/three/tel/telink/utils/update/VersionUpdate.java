/*
 * Checks a remote version endpoint in the background and stores the reply in the "COMMON" shared
 * preferences. startUpdate uses the same lock-guarded isSync flag to allow one check at a time on
 * a low-priority thread. The worker builds a query string from device information, sends it
 * through HttpUtil.sendHttp and parses the body with GlobalParseVersion. It goes on only when
 * parsing succeeds and ref_code is 1. It then saves the version fields, may set a forced-update
 * flag for the running version, and may store a new emergency notice. Its finally block always
 * clears isSync and notifies the listener.
 */
package com.net.two.nine.three.tel.telink.utils.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.net.two.nine.three.tel.telink.define.DefineSharedInfo;
import com.net.two.nine.three.tel.telink.utils.DeviceInfoUtil;
import com.net.two.nine.three.tel.telink.utils.Log;
import com.net.two.nine.three.tel.telink.utils.StringUtil;
import com.net.two.nine.three.tel.telink.utils.socket.HttpUtil;
import com.net.two.nine.three.tel.telink.utils.socket.parse.global.GlobalParseVersion;
import com.calvivia.android.util.socket.packet.OVPacketResult;

import java.net.URLEncoder;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VersionUpdate {

	private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	private Lock lock = readWriteLock.writeLock();
	private boolean isSync = false;
	private Context context = null;
	private VersionUpdateListener versionUpdateListener = null;

	public interface VersionUpdateListener {
		public void onUpdateFinish();
	}

	public VersionUpdate(Context context) {
		this.context = context;
	}

	public void setPinUpdateListener(VersionUpdateListener versionUpdateListener) {
		this.versionUpdateListener = versionUpdateListener;
	}

	public void startUpdate() {
		lock.lock();
		try {
			if (isSync)
				return;
			isSync = true;
			Thread t = new Thread(syncThread);
			t.setPriority(Thread.NORM_PRIORITY - 2);
			t.start();
		} finally {
			lock.unlock();
		}
	}

	private Runnable syncThread = new Runnable() {
		public void run() {
			try {
				String locMno = DeviceInfoUtil.getLocMno(context);
				// An empty carrier code is replaced by a single space, so location_mno always has
				// a value; URLEncoder turns the space into "+".
				if(TextUtils.isEmpty(locMno)) {
					locMno = " ";
				}
				
				// Each dynamic query value goes through the one-argument URLEncoder.encode. The
				// device_os value and the bbs_cd value are fixed.
				OVPacketResult data = HttpUtil.sendHttp(
						String.format("http://api.update-host.example:8886/common/check?device_os=%s&device_model=%s&os_version=%s&app_ver=%s&location_mno=%s&location_country=%s&ltcd=%s&bbs_cd=BCT9999",
								URLEncoder.encode("AT0001"),
								URLEncoder.encode(DeviceInfoUtil.getDeviceModel()),
								URLEncoder.encode(DeviceInfoUtil.getOSVersioin()),
								URLEncoder.encode(DeviceInfoUtil.getAppVersion(context)),
								URLEncoder.encode(locMno),
								URLEncoder.encode(DeviceInfoUtil.getLocCtr(context)),
								URLEncoder.encode(DeviceInfoUtil.getLanguage(context))), 
						"5000", 
						"5000", 
						"", 
						"POST",
						null);
				
				// A null result or an empty body ends the run quietly; the finally block still
				// resets isSync and calls the listener.
				if(data == null || TextUtils.isEmpty(data.bodyData)) return;
				
				GlobalParseVersion parse = new GlobalParseVersion();
				// Any ref_code other than 1 is treated like a failed parse, and nothing is
				// written.
				if(parse.parse(data.bodyData) == false || parse.ref_code != 1) return;
				
				// 앱 버전 정보를 조건 없이 저장한다.
				SharedPreferences spf = context.getSharedPreferences("COMMON", Context.MODE_PRIVATE);
				// These three values are written on every successful parse, even when the server
				// version is not newer.
				spf.edit()
					.putString("APP_VER", parse.appVer)
					.putString("COM_YN", parse.appComplusion)
					.putString("COM_RD", parse.updateContents)
					.commit();
				
				// COM_VER_<running version> is set to true only when StringUtil.isNewVersion
				// reports the server version as newer and appComplusion is "Y". For example,
				// running 1.2.0 against a server 1.3.0 with "Y" writes COM_VER_1.2.0 = true. This
				// method never writes false to that key.
				String clientVersion = DeviceInfoUtil.getAppVersion(context);
				if(StringUtil.isNewVersion(parse.appVer, DeviceInfoUtil.getAppVersion(context)) && parse.appComplusion.equals("Y")) {
					spf.edit().putBoolean("COM_VER_"+clientVersion, true).commit();
				}
				
				/* 새로운 긴급 공지 데이터가 있으면 저장한다. */
				String saveSeq = spf.getString("EMERGENCY_VER", "");
				if(parse.isEmergency && !parse.emerSeqNo.equals(saveSeq)) {
					DefineSharedInfo.setEmer(context, parse.emerLinkUrl, parse.emerSeqNo, parse.exPiredDT);
				}
			} catch (Exception e) {
				Log.e("OV_TALK", e.toString(), e);
			} finally {
				// This runs on every exit, including the early returns and exceptions, so a later
				// startUpdate can start a new check.
				lock.lock();
				try {
					isSync = false;
				} finally {
					lock.unlock();
				}

				if (versionUpdateListener != null)
					versionUpdateListener.onUpdateFinish();
			}
		}
	};
}
