// Stand-in for the Alibaba Baichuan trade SDK's AlibcTradeResult (not served by any registry).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
    public AlibcResultType resultType;
}
