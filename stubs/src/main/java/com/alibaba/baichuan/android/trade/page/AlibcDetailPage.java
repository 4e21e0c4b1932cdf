// Stand-in for the Alibaba Baichuan trade SDK's AlibcDetailPage (not served by any registry):
// an item's page, https://item.taobao.com/item.htm?id=ITEM_ID.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {
    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "https://item.taobao.com/item.htm?id=" + itemId;
    }
}
