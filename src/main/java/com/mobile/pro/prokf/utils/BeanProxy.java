package com.mobile.pro.prokf.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean 属性的反射访问（get/is 读，set 写），供 BeanUtil 在对象和 Map 之间转换。
 * Property names follow the bean convention: getUserName and setUserName give "userName".
 */
public class BeanProxy {

    /**
     * Names of every property that has a public getter or setter, each once.
     */
    public String[] getPropertyNames(Object bean) {
        List<String> names = new ArrayList<String>();
        for (Method m : bean.getClass().getMethods()) {
            if (Modifier.isStatic(m.getModifiers()))
                continue;
            String name = propertyName(m);
            if (name != null && !names.contains(name))
                names.add(name);
        }
        return names.toArray(new String[names.size()]);
    }

    public boolean isReadable(Object bean, String propertyName) {
        return getter(bean, propertyName) != null;
    }

    public boolean isWriteable(Object bean, String propertyName) {
        return setter(bean, propertyName) != null;
    }

    /**
     * The getter's result, or null when there is no getter or it throws.
     */
    public Object getValue(Object bean, String propertyName) {
        Method m = getter(bean, propertyName);
        if (m == null)
            return null;
        try {
            return m.invoke(bean);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls the setter; a value the setter cannot take (wrong type, null for a primitive) is
     * printed and skipped.
     */
    public void setValue(Object bean, String propertyName, Object value) {
        Method m = setter(bean, propertyName);
        if (m == null)
            return;
        try {
            m.invoke(bean, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String propertyName(Method m) {
        String name = m.getName();
        int params = m.getParameterTypes().length;
        String prop = null;
        if (name.startsWith("get") && name.length() > 3 && params == 0 && m.getReturnType() != void.class) {
            prop = name.substring(3);
        } else if (name.startsWith("is") && name.length() > 2 && params == 0
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            prop = name.substring(2);
        } else if (name.startsWith("set") && name.length() > 3 && params == 1) {
            prop = name.substring(3);
        }
        if (prop == null)
            return null;
        // getURL 得到 "URL"，getUserName 得到 "userName"
        if (prop.length() > 1 && Character.isUpperCase(prop.charAt(1)))
            return prop;
        return Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
    }

    private static Method getter(Object bean, String propertyName) {
        for (Method m : bean.getClass().getMethods()) {
            String name = m.getName();
            if (m.getParameterTypes().length == 0 && !Modifier.isStatic(m.getModifiers())
                    && (name.startsWith("get") || name.startsWith("is"))
                    && propertyName.equals(propertyName(m)))
                return m;
        }
        return null;
    }

    private static Method setter(Object bean, String propertyName) {
        for (Method m : bean.getClass().getMethods()) {
            if (m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                    && m.getName().startsWith("set") && propertyName.equals(propertyName(m)))
                return m;
        }
        return null;
    }
}
