/*
 * Tracks pending CallInfo entries for one instance and lets a caller take back the entry that
 * belongs to a given responder. Lookups compare the stored responder by reference (==), not by
 * equals, and remove and return the first match, or null when none matches. Every method locks on
 * the instance.
 */
package com.mobile.pro.prokf.service;

import com.quanoria.uv.Responder;
import com.garrotix.rpc.ICallRemoteJavaResponder;

import java.util.ArrayList;
import java.util.List;

public class SendMessageManager {
    private List<CallInfo> callInfoList = new ArrayList<CallInfo>();

    public SendMessageManager() {

    }

    public synchronized void addCallInfo(CallInfo callInfo) {
        callInfoList.add(callInfo);
    }
    public synchronized List<CallInfo> getCallInfoList(){
        // Returns a snapshot copy, so callers can iterate over it while other threads add or
        // remove entries.
        List<CallInfo> tmpCallInfoList = new ArrayList<CallInfo>();
        tmpCallInfoList.addAll(callInfoList);
        return tmpCallInfoList;
    }
    public synchronized CallInfo removeCallInfo(Responder responder){
        try{

            for(CallInfo tmpCallInfo:callInfoList){
                if(tmpCallInfo.getResponder() == responder){
                    // Returning right after the removal ends the for-each before its iterator is
                    // used again, which would otherwise throw ConcurrentModificationException.
                    callInfoList.remove(tmpCallInfo);
                    return tmpCallInfo;
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public synchronized CallInfo removeBlazedsCallInfo(ICallRemoteJavaResponder iCallRemoteJavaResponder){
        try{

            for(CallInfo tmpCallInfo:callInfoList){
                if(tmpCallInfo.getiCallRemoteJavaResponder() ==
                        iCallRemoteJavaResponder){
                    callInfoList.remove(tmpCallInfo);
                    return tmpCallInfo;
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

}
