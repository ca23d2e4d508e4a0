/*
 * Builds the request map for accepting a client: the given clientId, a fixed searchType, and ids
 * read from SysConfig's current agent and app site, which must both be set before calling.
 */
package com.mobile.pro.prokf.service;

import com.mobile.pro.prokf.SysConfig;

import java.util.HashMap;
import java.util.Map;

//辅助构造客户端数据
public class AcceptClientUtil {
    public static Map<String, Object> createAcceptClient(String clientId) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientId", clientId);
        map.put("searchType", "1");
        map.put("publishPointId", SysConfig.curAgent.getPublishPointId());
        map.put("hostId", SysConfig.curAppSite.getAppSiteId());
        return map;
    }
}
