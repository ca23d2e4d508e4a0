/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.httpresponse.HttpResponseListener): the
 * answer of a TencentSearch request.
 */
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T extends BaseObject> {
    void onSuccess(int status, T object);

    void onFailure(int status, String message, Throwable throwable);
}
