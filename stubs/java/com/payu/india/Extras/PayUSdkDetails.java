/*
 * Stand-in for the PayU SDK (not served by any registry here).
 */
package com.payu.india.Extras;

public class PayUSdkDetails {
    public String getSdkVersionName() {
        return "stand-in";
    }
}
