// Stand-in for the GDT (Tencent ads) SDK's com.qq.e.comm.util.AdError, a vendor library Maven
// Central does not serve.
package com.qq.e.comm.util;

public class AdError {

    public AdError(int errorCode, String errorMsg) {
    }
}
