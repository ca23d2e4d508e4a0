/*
 * Turns a server address into a JavaRemoteCallClient: each method parses its address with
 * java.net.URI, splits it into scheme plus host, port and path, and passes those with the shared
 * SysConfig.sysToken to the client constructor. The four methods differ in where the address comes
 * from: the main server address, a caller-supplied URL, the current site, or the food web address.
 * With no explicit port, https maps to 443 and any other scheme to 80. A URISyntaxException is
 * printed and swallowed, and the client is still built from the initial values: empty host, port
 * 80 and empty path.
 */
package com.mobile.pro.prokf.utils;

import android.text.TextUtils;
import android.util.Log;

import com.mobile.pro.prokf.SysConfig;
import com.garrotix.rpc.JavaRemoteCallClient;

import java.net.URI;
import java.net.URISyntaxException;

public class JavaRemoteUtils {

    /**
     * 主服务器连接
     */
    public static JavaRemoteCallClient getMainServer() {
        // Returns null when no main address is configured, so callers must check for null before
        // use.
        if (SysConfig.mainServerAddress != null && !SysConfig.mainServerAddress.equalsIgnoreCase("")) {
            String hostToConnect = "";
            int hostPort = 80;
            String scriptPath = "";
            try {
                URI uri = new URI(SysConfig.mainServerAddress);
                hostToConnect = uri.getScheme() + "://" + uri.getHost();
                hostPort = uri.getPort();
                if (hostPort == -1) {
                    hostPort = 80;
                    if (uri.getScheme() != null) {
                        if (uri.getScheme().toLowerCase().equalsIgnoreCase("https")) {
                            hostPort = 443;
                        }
                    }
                }
                scriptPath = uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return new JavaRemoteCallClient(hostToConnect, hostPort, scriptPath, SysConfig.sysToken);

        } else {
            return null;
        }
    }

    /**
     * 获取好友远程连接
     *
     * @param url 远程地址
     */
    public static JavaRemoteCallClient getFriendRemoteObject(String url) {
        // 远程服务器的连接信息（主机名+端口号）
        String hostToConnect = "";
        // This method does not check its input; a null url makes the URI constructor throw
        // NullPointerException, which the catch below does not handle.
        int hostPort = 80;
        // 相对路径
        String scriptPath = "";
        try {
            URI uri = new URI(url);
            hostToConnect = uri.getScheme() + "://" + uri.getHost();
            hostPort = uri.getPort();
            if (hostPort == -1) {
                hostPort = 80;
                if (uri.getScheme() != null) {
                    if (uri.getScheme().toLowerCase().equalsIgnoreCase("https")) {
                        hostPort = 443;
                    }
                }
            }
            scriptPath = uri.getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // 返回连接对象
        return new JavaRemoteCallClient(hostToConnect, hostPort, scriptPath, SysConfig.sysToken);
    }

    /**
     * 获取用户服务器
     */
    public static JavaRemoteCallClient getUserServer() {
        if (SysConfig.curAppSite != null) {
            // 远程服务器的连接信息（主机名+端口号）
            String hostToConnect = "";
            int hostPort = 80;
            // 相对路径
            String scriptPath = "";
            try {
                // Logs the current address at error level on every call, even when it is empty and
                // the site address is used instead.
                Log.e("-0-", "url=" + SysConfig.curAppSite.getCurrentAddress());
                // The current address wins when non-empty, otherwise the site address is used;
                // TextUtils.isEmpty treats null and empty alike.
                URI uri = new URI(!TextUtils.isEmpty(SysConfig.curAppSite.getCurrentAddress()) ? SysConfig.curAppSite.getCurrentAddress() : SysConfig.curAppSite.getSiteAddress());
                hostToConnect = uri.getScheme() + "://" + uri.getHost();
                hostPort = uri.getPort();
                if (hostPort == -1) {
                    hostPort = 80;
                    if (uri.getScheme() != null) {
                        if (uri.getScheme().toLowerCase().equalsIgnoreCase("https")) {
                            hostPort = 443;
                        }
                    }
                }
                scriptPath = uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // 返回连接对象
            return new JavaRemoteCallClient(hostToConnect, hostPort, scriptPath, SysConfig.sysToken);
        }
        // No current site yields null instead of a client.
        return null;
    }

    /**
     * 获取美食服务器连接
     */
    public static JavaRemoteCallClient getFoodRemoteObject() {
        // 远程服务器的连接信息（主机名+端口号）
        String hostToConnect = "";
        // The food address is not checked for null here, so a null address throws from the URI
        // constructor rather than returning null.
        int hostPort = 80;
        // 相对路径
        String scriptPath = "";
        try {
            URI uri = new URI(SysConfig.goodFoodWebAddress);
            hostToConnect = uri.getScheme() + "://" + uri.getHost();
            hostPort = uri.getPort();
            if (hostPort == -1) {
                hostPort = 80;
                if (uri.getScheme() != null) {
                    if (uri.getScheme().toLowerCase().equalsIgnoreCase("https")) {
                        hostPort = 443;
                    }
                }
            }
            scriptPath = uri.getPath();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // 返回连接对象
        return new JavaRemoteCallClient(hostToConnect, hostPort, scriptPath, SysConfig.sysToken);
    }

}
