/*
 * Lazily created singleton that forwards named events with a Bundle of parameters to the
 * FirebaseAnalytics instance held by App.
 */
package com.selrania.doron.nirvana.utils;

import android.os.Bundle;

import com.selrania.doron.nirvana.App;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticMgr {
    private static AnalyticMgr instnace;
    private static String USER_ID="";

    public static AnalyticMgr getInstnace(){
        if(instnace==null)
            instnace = new AnalyticMgr();
        return instnace;
    }


    public void trackEvent(String name, Bundle data){
        //Firebase
        FirebaseAnalytics firebaseAnalytics = App.mFirebaseAnalytics;
        // Events are dropped silently when that instance is null.
        if(firebaseAnalytics!=null){
            firebaseAnalytics.logEvent(name, data);
        }
    }
}
