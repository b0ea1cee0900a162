/*
 * Exposes one native method from the reqkey library, loaded when the class initialises.
 */
package com.ralvodor.reqkey;

public class RequestKey {
    
    public static native String getReqKey();

    static {
        System.loadLibrary("reqkey");
    }
    
}
