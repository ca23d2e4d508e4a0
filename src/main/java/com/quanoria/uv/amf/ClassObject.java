/*
 * Holds a class name and an ordered map of property values that AmfWriter writes as a typed
 * object. Each constructor that takes a map copies it into a new LinkedHashMap, keeping insertion
 * order and detaching the object from the caller's map, and equality is decided deeply through
 * DeepEquals.
 */
package com.quanoria.uv.amf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String              className      = null;

	public Map<String, Object> propertyValues = null;

	public ClassObject() {
		this("Unknown Class");
	}

	public ClassObject(final String className) {
		this(className, new LinkedHashMap<String, Object>(16));
	}

	/**
	 * A null className is rejected here, while a null map makes the LinkedHashMap copy throw
	 * NullPointerException.
	 */
	public ClassObject(final String className, final Map<String, Object> propertyValues) {
		super();
		if (className == null) {
			throw new IllegalArgumentException("Parameter 'className' is null");
		}
		this.className = className;
		this.propertyValues = new LinkedHashMap<String, Object>(propertyValues);
	}

	/**
	 * Leaves the class name empty rather than using the default of the no-argument constructor.
	 */
	public ClassObject(final Map<String, Object> propertyValues) {
		super();
		this.className = "";
		this.propertyValues = new LinkedHashMap<String, Object>(propertyValues);
	}

	/**
	 * 复写equals方法
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (!(o instanceof ClassObject)) {
			return false;
		}
		return DeepEquals.deepEquals(this, o);
	}

	/**
	 * 复写hashCode方法
	 */
	@Override
	public int hashCode() {
		// The map is null-checked because the public field can be reassigned after construction.
		int result = this.className.hashCode();
		result += (this.propertyValues == null) ? 0 : this.propertyValues.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "ClassObject" + " [" + this.className + "]";
	}
}
