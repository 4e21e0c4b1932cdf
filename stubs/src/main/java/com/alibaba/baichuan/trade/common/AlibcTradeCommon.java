// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeCommon (not served by any registry):
// the SDK is never initialised here, so there is no app key (null).
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {
    public static String getAppKey() {
        return null;
    }
}
