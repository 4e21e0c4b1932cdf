// Stand-in for the Alibaba Baichuan trade SDK's AlibcBasePage (not served by any registry):
// a trade page, known here by its web URL.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
