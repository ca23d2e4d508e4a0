/*
 * Turns an arbitrary Java object into a ClassObject by reflection: public non-static,
 * non-transient fields go first, then public no-argument getters, into a TreeMap so properties
 * come out sorted by name. A getter whose property name matches a field replaces that field's
 * value. Externalizable objects are named by their runtime class name.
 */
package com.quanoria.uv.amf.support;

import com.quanoria.uv.amf.ClassObject;
import com.quanoria.uv.amf.IObjectCreator;

import java.io.Externalizable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Default object creator: a Java bean is written under its class name with the values of its
 * public getters and public fields, in property name order.
 */
public final class ObjectCreator implements IObjectCreator {

    /** {@inheritDoc} */
    @Override
    public ClassObject toClassObject(final Object object) {
        final Map<String, Object> properties = new TreeMap<String, Object>();
        try {
            for (final Field field : object.getClass().getFields()) {
                final int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    properties.put(field.getName(), field.get(object));
                }
            }
            for (final Method method : object.getClass().getMethods()) {
                final String name = method.getName();
                // Skips static methods, methods with parameters and the methods declared by
                // Object, so getClass does not become a "class" property.
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) {
                    continue;
                }
                final int prefix;
                if (name.startsWith("get") && name.length() > 3) {
                    prefix = 3;
                } else if (name.startsWith("is") && name.length() > 2
                        && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                    prefix = 2;
                } else {
                    continue;
                }
                // getUserName gives userName; getURL keeps URL
                String property = name.substring(prefix);
                // Only the first letter is lowered, and only when the second is not uppercase;
                // isActive gives active, and getX gives x.
                if (property.length() == 1 || !Character.isUpperCase(property.charAt(1))) {
                    property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
                }
                properties.put(property, method.invoke(object));
            }
        } catch (final Exception e) {
            // Any reflection failure, including an exception thrown inside a getter, is rethrown
            // as one unchecked exception naming the class.
            throw new IllegalArgumentException("Cannot read the properties of " + object.getClass().getName(), e);
        }
        return new ClassObject(object.getClass().getName(), properties);
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName(final Externalizable object) {
        return object.getClass().getName();
    }
}
