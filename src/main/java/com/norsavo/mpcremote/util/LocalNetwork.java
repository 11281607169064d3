/*
 * Finds this device's IPv4-style address and its first three octets, caching both in static
 * fields, and tests whether a URL answers an HTTP GET with status 200. getLocalAddress and
 * getBroadcastPrefix each run detectAddress while their cached value is null, so when no address
 * matches, the interface scan repeats on every call.
 */
package com.norsavo.mpcremote.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class LocalNetwork {

    private static String localAddress;
    private static String broadcastPrefix;

    public static String getLocalAddress() {
        if (localAddress == null) {
            detectAddress();
        }
        return localAddress;
    }

    /**
     * timeOutMillis limits only the connect step; no read timeout is set. An unparsable URL, any
     * caught failure or a status other than 200 gives false.
     */
    public static boolean isReachable(String url, int timeOutMillis) {
        boolean reachable = false;
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeOutMillis);
        HttpClient client = new DefaultHttpClient(params);
        HttpGet request = new HttpGet();
        try {
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            response.getEntity().consumeContent();
            reachable = response.getStatusLine() != null
                    && response.getStatusLine().getStatusCode() == 200;
        } catch (URISyntaxException e) {
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (IllegalStateException e) {
            // no host: the remote is disabled or no server is saved
        }
        return reachable;
    }

    public static String getBroadcastPrefix() {
        if (broadcastPrefix == null) {
            detectAddress();
        }
        return broadcastPrefix;
    }

    private static void detectAddress() {
        // Cleared first so that a scan finding nothing leaves it null instead of a stale value.
        localAddress = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // InetAddress.toString gives hostname/address, so the check looks at the first
                    // char after the slash. The loop never stops early, so the last matching
                    // address across all interfaces wins.
                    if (!ip.isLoopbackAddress() && Character.isDigit(ip.toString().charAt(1))) {
                        localAddress = ip.toString().replace("/", "");
                    }
                }
            }
        } catch (SocketException e) {
        }

        if (localAddress != null) {
            broadcastPrefix = localAddress.replaceFirst("(\\d+)\\.(\\d+)\\.(\\d+)\\.\\d+", "$1.$2.$3.");
        }
    }

}
