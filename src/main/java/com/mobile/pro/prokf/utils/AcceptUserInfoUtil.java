/*
 * Flattens AcceptUserInfo beans into string-keyed maps that hold five fields, either one bean at a
 * time or over a whole list. The list form calls the single form for each element, so both forms
 * produce the same keys.
 */
package com.mobile.pro.prokf.utils;

import com.mobile.pro.prokf.bean.AcceptUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接待用户信息工具类。将接待用户信息转换为Map集合对象
 */
public class AcceptUserInfoUtil {

    /**
     * 通过一个接待用户信息对象获得一个Map集合对象
     * @param acceptUserInfo 接待用户信息
     * @return 返回一个Map集合对象
     */
    public static Map<String, Object> getMagAcceptUserInfo(AcceptUserInfo acceptUserInfo){
        // A null acceptUserInfo throws NullPointerException at the first getter, and any null
        // field values are kept as null entries.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientId", acceptUserInfo.getClientId());
        map.put("searchType", acceptUserInfo.getSearchType());
        map.put("publishPointId", acceptUserInfo.getPublishPointId());
        map.put("hostId", acceptUserInfo.getHostId());
        map.put("acceptorName", acceptUserInfo.getAcceptorName());

        return map;
    }

    /**
     * 通过接待用户信息集合对象转化为Map集合对象
     * @param acceptUserInfos 接待用户信息集合对象
     * @return 返回多个信息组成的Map的集合对象
     */
    public static List<Map<String, Object>> getMagAcceptUserInfos(List<AcceptUserInfo> acceptUserInfos){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // A null list yields an empty list rather than null, but null elements inside the list are
        // not skipped.
        if(acceptUserInfos != null){
            for (AcceptUserInfo acceptUserInfo:acceptUserInfos) {
                list.add(getMagAcceptUserInfo(acceptUserInfo));
            }
        }
        return list;
    }
}
