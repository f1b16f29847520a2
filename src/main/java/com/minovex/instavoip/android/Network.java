/*
 * Finds a local IP address from which a TCP connection to the configured SIP server succeeds. With
 * no interface hint, every interface is tried in enumeration order and the first passing address
 * wins. A hint restricts the search to the interface with that name. The hint is a static field
 * shared by all callers. The server host and port come from account 0 in the InstaVoIP info
 * subsystem.
 */
package com.minovex.instavoip.android;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import com.minovex.instavoip.InstaVoIP;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Enumeration;

public class Network {
    private static String interfaceHint = null;
    protected Network() {}

    public static void setInterfaceHint(String hint) {
        interfaceHint = hint;
    }

    public static String getInterfaceHint() {
        return interfaceHint;
    }

    /**
     * Returns null when no address passes, when the hinted name matches no interface, or when
     * enumeration throws SocketException, which is only printed.
     */
    public static String getSystemIpAddress() {
        try {
            if(interfaceHint == null) {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf;
                    intf = en.nextElement();
                    String addr;
                    if((addr = getValidInterfaceAddress(intf)) != null) {
                        return addr;
                    }
                }
            } else {
                NetworkInterface intf;
                if((intf = NetworkInterface.getByName(interfaceHint)) != null) {
                    String addr;
                    if((addr = getValidInterfaceAddress(intf)) != null) {
                        return addr;
                    }

                }
            }
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Below API 9, interfaces are probed without an up check. Each address is tested with a
     * connection attempt of up to 500 ms, so every failing address adds that delay.
     */
    @SuppressLint("NewApi") private static String getValidInterfaceAddress(NetworkInterface intf) {
        try {
            // NetworkInterface.isUp() is only available from API level 9
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                if(!intf.isUp()) {
                    return null;
                }
            }
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress;
                inetAddress = enumIpAddr.nextElement();
                String local_ip;
                local_ip =inetAddress.getHostAddress().toString();
                SocketAddress localSock = new InetSocketAddress(local_ip, 0);
                Log.d("MINOVEX", local_ip);
                String server_ip;
                int server_port;
                // A set proxy server wins; otherwise the SIP domain is used. Both branches read
                // the port the same way, and a stored 0 becomes 5060. For example, with no proxy
                // server and port 0, the probe goes to the domain at 5060.
                if ((server_ip = InstaVoIP.instance().infoSubsystem().getChildString("voip.accounts[0].sip.proxy.server")) == null) {
                    server_ip = InstaVoIP.instance().infoSubsystem().getChildString("voip.accounts[0].sip.domain");
                    server_port = InstaVoIP.instance().infoSubsystem().getChildNumber("voip.accounts[0].sip.proxy.port", 5060);
                    if(server_port == 0) server_port = 5060;
                } else {
                    server_port = InstaVoIP.instance().infoSubsystem().getChildNumber("voip.accounts[0].sip.proxy.port", 5060);
                    if(server_port == 0)
                        server_port = 5060;
                }

                // The address is usable only if it can reach the configured SIP server
                SocketAddress remoteSock = new InetSocketAddress(server_ip, server_port);
                if(canConnect(localSock, remoteSock)) {
                    Log.d("MINOVEX-CONNECT", local_ip);
                    return local_ip;
                }
            }
        }
        catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Binds with port 0 so the system picks a free local port, then connects within 500 ms. Any
     * IOException, such as a bind failure or timeout, yields false.
     */
    private static boolean canConnect(SocketAddress localSock, SocketAddress remoteSock) {
        Socket s = new Socket();
        try {
            s.bind(localSock);
            s.connect(remoteSock, 500);
            if(s.isConnected()) {
                s.close();
                return true;
            }
            s.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
