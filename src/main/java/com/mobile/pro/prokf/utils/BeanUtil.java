/*
 * Converts between JavaBeans and maps through one shared BeanProxy. beanToMap reads every readable
 * property except class into a map, populate writes map values back into writable properties, and
 * the list helpers apply these to each element. populate matches keys without regard to case, and
 * cloneMap normalises keys to trimmed upper case.
 */
package com.mobile.pro.prokf.utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 映射关系的处理。用于JavaBean和Map之间的转换
 */
@SuppressWarnings({"unused"})
public class BeanUtil {
    private static BeanProxy beanProxy = new BeanProxy();

    /**
     * 把对象转化成Map的键值对
     *
     * @param object 传递的对象
     * @return 返回一个map数组
     */
    public static Map<String, Object> beanToMap(Object object) {
        Map<String, Object> properties = new HashMap<String, Object>();
        String propertyNames[] = beanProxy.getPropertyNames(object);
        for (int i = 0; i < propertyNames.length; i++) {
            // The class property is skipped in any letter case, so it never appears in the map.
            if (propertyNames[i].equalsIgnoreCase("class"))
                continue;
            if (beanProxy.isReadable(object, propertyNames[i])) {
                Object v = beanProxy.getValue(object, propertyNames[i]);
                properties.put(propertyNames[i], v);
            }
        }
        return properties;
    }

    public static List<Map<String, Object>> getMapList(List list) {
        List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
        for (Object b : list) {
            l.add(beanToMap(b));
        }
        return l;
    }

    public static List<Object> getBeanList(List<Map<String, Object>> list, Class<?> c)
            throws InstantiationException, IllegalAccessException {
        List<Object> result = new ArrayList<Object>();
        for (Map<String, Object> m : list) {
            // The class needs an accessible no-argument constructor, or newInstance throws and the
            // whole conversion stops.
            Object b = c.newInstance();
            populate(b, m);
            result.add(b);
        }
        return result;
    }

    public static Map<String, Object> cloneMap(Map<String, Object> m) {
        Map<String, Object> map = new HashMap<String, Object>();
        Set<String> keys = m.keySet();

        for (String key : keys) {
            // Keys that differ only by case or by surrounding spaces collide: for example, "name "
            // and "Name" both become "NAME", and whichever is iterated last wins.
            map.put(key.toUpperCase().trim(), m.get(key));
        }

        return map;
    }

    public static void populate(Object bean, Map<String, Object> map) {
        Iterator<String> keys = map.keySet().iterator();
        String propertyName = "";
        List<String> keyList = new ArrayList<String>();
        while (keys.hasNext()) {
            keyList.add(keys.next());
        }

        String[] methods = beanProxy.getPropertyNames(bean);
        // For each bean property the key list is scanned in order and the first case-insensitive
        // match is used, so the cost is the number of properties times the number of keys.
        for (String m : methods) {
            Iterator<String> methodNames = keyList.iterator();
            // 查找与属性名（忽略大小写）相同的键，找不到时为空字符串
            while (true) {
                if (methodNames.hasNext()) {
                    propertyName = methodNames.next();
                    if (propertyName.equalsIgnoreCase(m))
                        break;
                    continue;
                } else {
                    propertyName = "";
                }
                break;
            }
            if (!propertyName.equalsIgnoreCase("")) {
                Object v = map.get(propertyName);
                // A Timestamp value is narrowed to a plain java.util.Date with the same
                // millisecond time, which drops the nanosecond part.
                if (v instanceof Timestamp) {
                    Timestamp ts = (Timestamp) v;
                    Date d = new Date(ts.getTime());
                    v = d;
                }
                if (beanProxy.isWriteable(bean, m))
                    beanProxy.setValue(bean, m, v);
            }
        }
    }

    /**
     * 除去所有的引号，单引号
     * @param value  字符串
     * @return 返回处理好的字符串
     */
    public static String getSql(String value) {
        // Removes every double and single quote, so it's "x" becomes its x, and a null value
        // throws NullPointerException.
        return value.replaceAll("\"", "").replaceAll("'", "");
    }

}
