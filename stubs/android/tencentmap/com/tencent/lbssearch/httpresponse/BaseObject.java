/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.httpresponse.BaseObject): base of the
 * search results.
 */
package com.tencent.lbssearch.httpresponse;

public class BaseObject {
}
