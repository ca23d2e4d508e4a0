/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.mobile.pro.prokf;

public class Test {
}
