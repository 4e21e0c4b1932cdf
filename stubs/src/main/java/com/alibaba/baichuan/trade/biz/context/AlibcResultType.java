// Stand-in for the Alibaba Baichuan trade SDK's AlibcResultType (not served by any registry).
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
    TYPECART,
    TYPEPAY
}
