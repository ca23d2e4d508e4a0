/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.object.result.Geo2AddressResultObject): the
 * answer of a reverse geocoding request.
 */
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.AdInfo;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.Poi;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public List<Poi> pois;
        public AdInfo ad_info;
    }
}
