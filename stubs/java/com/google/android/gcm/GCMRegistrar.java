// Stand-in for Google's GCM client helper com.google.android.gcm.GCMRegistrar. The system property gcm.device
// says whether the device has Google push: "false" means none (checkDevice answers false, the app polls its own
// channel); anything else, or unset, means it has. With push, register keeps one link to Google's push service,
// stood in for by android.googleapis.com:5228 (stubs/hosts; the server stand-in's GooglePush), one JSON object a
// line: it sends the app and its install id, stores the registration id answered, then hands each push on as the
// com.google.android.c2dm.intent.RECEIVE broadcast Google sends.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_INSTALL_ID = "installId";
    private static final String HOST = "android.googleapis.com";
    private static final int PORT = 5228;
    private static final int TIMEOUT_MS = 5000;

    /** The open link to the push service; a new register replaces it. */
    private static Socket link;

    private GCMRegistrar() {
    }

    /** True unless the system property gcm.device is "false" (a device without Google push). */
    public static boolean checkDevice(Context context) {
        // Answers false instead of throwing; the library's checkDevice returns nothing and throws
        // UnsupportedOperationException on a device without push.
        return !"false".equals(System.getProperty("gcm.device"));
    }

    /** True when the app declares its C2D_MESSAGE permission, as GCM requires. */
    public static boolean checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Blocks (call it off the main thread) until the push service answers a registration id, stores it, and
     * leaves a daemon thread broadcasting the pushes. Without push, or when the service can't be reached,
     * no registration id is stored.
     */
    public static void register(Context context, String... senderIds) {
        // Sender ids are ignored here. The library's register returns at once and answers by
        // broadcast, where this waits on the socket.
        if (!checkDevice(context))
            return;
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String installId = prefs.getString(PROPERTY_INSTALL_ID, null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_INSTALL_ID, installId).commit();
        }
        final Socket socket = new Socket();
        final BufferedReader in;
        try {
            socket.connect(new InetSocketAddress(HOST, PORT), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            String hello = new JSONObject().put("app", context.getPackageName()).put("install", installId) + "\n";
            out.write(hello.getBytes(StandardCharsets.UTF_8));
            out.flush();
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String regId = new JSONObject(in.readLine()).getString("registration_id");
            socket.setSoTimeout(0);
            prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
        } catch (Exception e) {
            close(socket);
            return;
        }
        synchronized (GCMRegistrar.class) {
            close(link);
            link = socket;
        }
        final Context app = context.getApplicationContext();
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject data = new JSONObject(line).getJSONObject("data");
                    Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
                    intent.setPackage(app.getPackageName());
                    for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                        String key = keys.next();
                        intent.putExtra(key, data.getString(key));
                    }
                    app.sendBroadcast(intent);
                }
            } catch (Exception e) {
            }
            close(socket);
        }, "GCMRegistrar");
        reader.setDaemon(true);
        reader.start();
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(PROPERTY_REG_ID, "");
    }

    private static void close(Socket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception e) {
        }
    }
}
