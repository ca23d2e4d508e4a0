/*
 * Stand-in for Tencent lbssearch (com.tencent.lbssearch.httpresponse.AdInfo): the administrative
 * area of a reverse-geocoded point.
 */
package com.tencent.lbssearch.httpresponse;

public class AdInfo {
    public String nation;
    public String province;
    public String city;
    public String district;
    public String adcode;
}
