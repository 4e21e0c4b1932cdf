// Stand-in for the Alibaba Baichuan trade SDK's AlibcShowParams (not served by any registry):
// holds how a page is to be shown; the stand-in AlibcTrade does not use it.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    private OpenType openType;
    private String clientType;
    private String backUrl;

    public AlibcShowParams(OpenType openType) {
        this.openType = openType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }
}
