/*
 * Decides whether a link can be handled inside the app, opens it if so, and returns true when the
 * link was consumed. processSpecialUrl tries the Alibaba trade path first, then the Kepler path,
 * and only then looks at the scheme, so a web link on one of those shop domains never reaches the
 * generic handling. Both shop handlers share the host test in hostEndsWith. The Alibaba one also
 * reads the static taoke fields to tag links, and the Kepler one passes the shared mOpenAppAction
 * callback. Other links are launched with an ACTION_VIEW intent, except plain web links, which are
 * left to the caller.
 */
package com.telvaren.xindijia.commons.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcShopPage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.baidu.mobstat.StatService;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;
import com.telvaren.xindijia.commons.view.MyActivityManager;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mtopsdk.common.util.StringUtils;

import org.json.JSONException;

public class UrlProcessor {
    /**
     * Taoke identifiers read by openUrlForAli on every call. They are public and mutable, so
     * whatever values are set before a link is opened are the ones used.
     */
    public static String taokeAppkey = "YOUR_APP_KEY";
    public static String taokePid = "mm_YOUR_PID";
    public static String taokeAdzoneId = "YOUR_ADZONE_ID";

    /**
     * Same as the three-argument form with no mixedMap, so Kepler links carry no user track id.
     */
    public static boolean processSpecialUrl(Context context, String url) {
        return processSpecialUrl(context, url, null);
    }

    /**
     * Returns true when the link was opened or deliberately swallowed. Returns false when the
     * caller should handle it itself: empty input, no scheme, plain http/https off the shop
     * domains, or an intent that failed. The optional mixedMap is read only for its userTrackId
     * entry.
     */
    public static boolean processSpecialUrl(Context context, String url, @Nullable Map<String, Object> mixedMap) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        if(url.startsWith("//")) {
            url = "https:" + url;
        }
        // Order matters here. Each shop handler returns true once a link passes its domain test,
        // so such links stop here and never reach the intent launch.
        if(openUrlForAli(url)) {
            return true;
        }
        if(openUrlForJd(url, mixedMap, context)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if(scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase().trim();
        if(scheme.equals("bq-custom")) {
            // the inner link opens like any other app link below
            uri = Uri.parse(url.substring("bq-custom://".length()));
        } else if (scheme.equals("bq-nothing")) {
            // Reports the link as handled without opening anything.
            return true;
        } else if (scheme.equals("http") || scheme.equals("https")) {
            // Web links that neither shop handler took are handed back to the caller unopened.
            return false;
        }
        try {
            // Any other scheme, including the unwrapped bq-custom target, goes to whatever
            // activity claims it. If no activity handles it, the exception is caught and turned
            // into false.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens links through the Alibaba trade SDK. Returns false only when the URL is empty or fails
     * the scheme and domain test. Past that point it always returns true, because the outcome of
     * the SDK call is reported through the callback and not through the return value.
     */
    private static boolean openUrlForAli(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();

        if (TextUtils.equals("http", scheme) ||
                TextUtils.equals("https", scheme) ||
                TextUtils.equals("", scheme)) {
            String baseUrl = url;
            // The query is cut off before the host test. Because the check is indexOf > 0, a ? in
            // the very first position is left in place.
            if (url.indexOf("?") > 0) {
                baseUrl = url.substring(0, url.indexOf("?"));
            }
            // Each suffix starts with a dot, so sub-domains such as item.taobao.com pass while a
            // bare taobao.com host does not.
            if (!hostEndsWith(baseUrl, ".taobao.com", ".tmall.com", ".tmall.hk", ".95095.com", ".alitrip.com")) {
                return false;
            }
        } else if (TextUtils.equals("taobao", scheme)
                || TextUtils.equals("tmall", scheme)
                || TextUtils.equals("tbopen", scheme)) {
            // app schemes skip the domain check
        } else {
            return false;
        }

        // Asks the SDK to open the page natively in the taobao client and gives it the back URL.
        AlibcShowParams alibcShowParams = new AlibcShowParams(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("alisdk://");

        //设置电商参数
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");
        // Only links outside these four coupon and click patterns receive the adzone, pid and
        // appkey. All other links are opened with the empty taoke params built above.
        if(!(url.contains("shop.m.taobao.com/shop/coupon.htm")
                || url.contains("market.m.taobao.com/apps/aliyx/coupon/detail.html")
                || url.contains("taoquan.taobao.com/coupon")
                || url.contains("g.click.taobao.com"))) {
            alibcTaokeParams.setAdzoneid(taokeAdzoneId);
            alibcTaokeParams.setPid(taokePid);
            Map<String, String> taokeDatas = new HashMap<>();
            taokeDatas.put("taokeAppkey", taokeAppkey);
            alibcTaokeParams.extraParams = taokeDatas;

            //替换PID：优惠券、淘宝联盟短链接不能替换pid
            url = url.replaceAll("pid=mm_[0-9_]+", "pid=" + taokePid);
            // First, any pid=mm_ value made of digits and underscores is replaced, so pid=mm_12_34
            // becomes pid= followed by taokePid. After that, a uland link that still has no
            // pid=mm_ gets one appended.
            if(url.contains("//uland.taobao.com/") && !url.contains("pid=mm_")) {
                url = url + "&pid=" + taokePid;
            }
        }

        //exParams参数，可用于透传
        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "YOUR_ISV_CODE");
        // The test entry carries the current local time as yyyy-MM-dd_HH:mm:ss, so each call
        // passes a different value.
        exParams.put("test", "测试" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").format(new Date()));

        // page and type stay null unless a detail or shop pattern below matches. That choice
        // decides between openByBizCode and openByUrl.
        AlibcBasePage page = null;
        String type = null;
        //打开特殊链接
        if (url.matches("^http(s)?://detail(\\.m)?\\.tmall\\.(com|hk|hk/hk)/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$")) {
            Pattern tmallPattern = Pattern.compile("^http(s)?://detail(\\.m)?\\.tmall\\.(com|hk|hk/hk)/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$");
            Matcher matcher = tmallPattern.matcher(url);
            if (matcher.find()) {
                String itemId = matcher.group(6);
                page = new AlibcDetailPage(itemId);
                type = "detail";
            }
        }
        // Same approach for item pages. Here the id is group 5, because there is one optional
        // group fewer in front of it.
        if(page == null && url.matches("^http(s)?://item(\\.m)?\\.taobao\\.com/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$")) {
            Pattern taobaoPattern = Pattern.compile("^http(s)?://item(\\.m)?\\.taobao\\.com/item.htm(l)?\\?(.*&)?id=([0-9]+)(&.*)?$");
            Matcher matcher = taobaoPattern.matcher(url);
            if (matcher.find()) {
                String itemId = matcher.group(5);
                page = new AlibcDetailPage(itemId);
                type = "detail";
            }
        }

        // Shop links on this fixed prefix are parsed by hand. The query is split on &, and each
        // pair is split once on =, so a value may itself contain =.
        if (page == null && url.startsWith("https://www.tmall.com/shop-for-bq/?")) {
            String sellerId = null;
            String shopId = null;
            String[] urlSplit = url.split("\\?", 2);
            if (urlSplit.length == 2) {
                String params = urlSplit[1];
                String[] array = params.split("\\&");
                for (String s : array) {
                    String[] split = s.split("=", 2);
                    if (split.length == 2) {
                        if ("sellerId".equals(split[0])) {
                            sellerId = split[1];
                        } else if ("shopId".equals(split[0])) {
                            shopId = split[1];
                        } else if ("url".equals(split[0])) {
                            try {
                                URLDecoder.decode(split[1], "UTF-8");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Both ids are required. If either is missing, page stays null and the link falls
            // through to openByUrl.
            if (!StringUtils.isEmpty(sellerId) && !StringUtils.isEmpty(shopId)) {
                alibcTaokeParams.extraParams.put("sellerId", sellerId);
                page = new AlibcShopPage(shopId);
                type = "shop";
            }
        }

        if (page != null) {
            // Both branches open from the activity that MyActivityManager reports as current, not
            // from any Context, and report the outcome to StatService.
            AlibcTrade.openByBizCode(MyActivityManager.getCurrentActivity(), page, null, null,
                    null, type, alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            // Any result other than cart or pay is logged as -.
                            String resultType = "-";
                            if(tradeResult.resultType==AlibcResultType.TYPECART){
                                //加入购物车
                                resultType = "加购物车";
                            }else if(tradeResult.resultType==AlibcResultType.TYPEPAY){
                                //支付宝支付成功
                                resultType = "支付";
                            }
                            StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-success", resultType);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Only the numeric code is logged; msg is dropped.
                            StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-failed", ""+code);
                        }

                    });
            return true;
        } else {
            //普通链接处理
            AlibcTrade.openByUrl(MyActivityManager.getCurrentActivity(), "", url, null,
                    null, null, alibcShowParams, alibcTaokeParams, exParams, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult tradeResult) {
                            String resultType = "-";
                            if(tradeResult.resultType==AlibcResultType.TYPECART){
                                //加入购物车
                                resultType = "加购物车";
                            }else if(tradeResult.resultType==AlibcResultType.TYPEPAY){
                                //支付宝支付成功
                                resultType = "支付";
                            }
                            StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-success", resultType);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            StatService.onEvent(MyActivityManager.getCurrentActivity(), "alibc-trade-failed", ""+code);
                        }

                    });
            // Both branches report success to processSpecialUrl no matter how the SDK later
            // finishes.
            return true;
        }
    }

    private static boolean hostEndsWith(String url, String... suffixes) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String suffix : suffixes) {
            if (host.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared status callback that does nothing; it is handed to every Kepler open call in
     * openUrlForJd.
     */
    static OpenAppAction mOpenAppAction = new OpenAppAction() {
        //打开app的回调方法
        @Override
        public void onStatus(int status) {
        }
    };

    /**
     * Opens JD links through the Kepler web view service. Item pages are tried first, and if that
     * call throws, the code falls through to the generic URL call. False is returned only when
     * that call throws too, which lets processSpecialUrl go on to scheme handling.
     */
    private static boolean openUrlForJd(String url, Map<String, Object> mixedMap, Context context) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();

        if (TextUtils.equals("http", scheme) ||
                TextUtils.equals("https", scheme) ||
                TextUtils.equals("", scheme)) {
            String baseUrl = url;
            if (url.indexOf("?") > 0) {
                baseUrl = url.substring(0, url.indexOf("?"));
            }
            if (!hostEndsWith(baseUrl, ".jd.com", ".jd.hk")) {
                return false;
            }
        } else if (TextUtils.equals("openapp.jdmobile", scheme)) {
            // app scheme skips the domain check
        } else {
            return false;
        }

        String userTrackId = null;
        // Any object is turned into text by concatenation, so a number 7 becomes the string 7. A
        // missing or null entry leaves the track id out of the customer info.
        if(mixedMap != null && mixedMap.get("userTrackId") != null) {
            userTrackId = "" + mixedMap.get("userTrackId");
        }

        if (url.matches("^http(s)?://" +
                "(item\\.jd\\.com|item\\.jd\\.hk|item\\.m\\.jd\\.com|mitem\\.jd\\.hk)" +
                "/(product/)?([0-9]+)\\.htm(l)(\\?.*)?$")) {
            Pattern detailPattern = Pattern.compile("^http(s)?://" +
                    "(item\\.jd\\.com|item\\.jd\\.hk|item\\.m\\.jd\\.com|mitem\\.jd\\.hk)" +
                    "/(product/)?([0-9]+)\\.htm(l)(\\?.*)?$");
            Matcher matcher = detailPattern.matcher(url);

            if (matcher.find()) {
                String itemId = matcher.group(4);
                try {
                    KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
                    // Customer info reads xdj|android|item, followed by | and the track id when
                    // one exists, for example xdj|android|item|7.
                    keplerAttachParameter.setCustomerInfo("xdj|android|item"
                            + (userTrackId != null ? ("|" + userTrackId) : ""));

                    //此处将京东商城整个打包带入方法
                    KeplerApiManager.getWebViewService().openItemDetailsPage(itemId, keplerAttachParameter, context, mOpenAppAction, 15000);
                    return true;
                } catch (KeplerBufferOverflowException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // Reached for non-item links and for item links whose detail call threw. These are tagged
        // url instead of item.
        try {
            KeplerAttachParameter keplerAttachParameter = new KeplerAttachParameter();
            keplerAttachParameter.setCustomerInfo("xdj|android|url"
                    + (userTrackId != null ? ("|" + userTrackId) : ""));

            //此处将京东商城整个打包带入方法
            KeplerApiManager.getWebViewService().openJDUrlPage(url, keplerAttachParameter, context, mOpenAppAction, 15000);
            return true;
        } catch (KeplerBufferOverflowException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
