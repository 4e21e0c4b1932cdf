// Stand-in for the JD Kepler SDK's KeplerAttachParameter (not served by any registry): holds the
// customer info passed along with a JD page; the stand-in KeplerApiManager does not use it.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
    private String customerInfo;

    public void setCustomerInfo(String customerInfo) {
        this.customerInfo = customerInfo;
    }
}
