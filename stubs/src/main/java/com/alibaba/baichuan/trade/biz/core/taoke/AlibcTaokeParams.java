// Stand-in for the Alibaba Baichuan trade SDK's AlibcTaokeParams (not served by any registry):
// holds the affiliate parameters; the stand-in AlibcTrade does not use them.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {
    private String pid;
    private String unionId;
    private String subPid;
    private String adzoneid;
    public Map<String, String> extraParams;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }

    public void setAdzoneid(String adzoneid) {
        this.adzoneid = adzoneid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
