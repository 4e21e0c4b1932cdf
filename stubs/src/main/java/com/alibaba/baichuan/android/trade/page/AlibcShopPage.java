// Stand-in for the Alibaba Baichuan trade SDK's AlibcShopPage (not served by any registry):
// a shop's page, https://shopSHOP_ID.taobao.com.
package com.alibaba.baichuan.android.trade.page;

public class AlibcShopPage extends AlibcBasePage {
    private final String shopId;

    public AlibcShopPage(String shopId) {
        this.shopId = shopId;
    }

    @Override
    public String getUrl() {
        return "https://shop" + shopId + ".taobao.com";
    }
}
