package com.quanoria.uv.amf;

import java.io.Externalizable;

/**
 * Maps Java objects that have no AMF type of their own to typed AMF objects.
 */
public interface IObjectCreator {

    /**
     * @param object
     * @return class name and property values of the object
     */
    ClassObject toClassObject(Object object);

    /**
     * @param object
     * @return class name under which the object is written
     */
    String getClassName(Externalizable object);
}
