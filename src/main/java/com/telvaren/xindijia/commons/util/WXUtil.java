package com.telvaren.xindijia.commons.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {

    /**
     * Opens a WeChat mini program through the WeChat open SDK. The app id is the "wechat_app_id"
     * setting in assets/app.properties.
     *
     * @param id   the mini program's original id (gh_...)
     * @param type WXLaunchMiniProgram.Req's miniprogramType: 0 release, 1 test, 2 preview
     */
    public static void openMiniProgram(Context context, String id, String path, int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, PropertiesUtil.load(context, "wechat_app_id"));
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        req.path = path;
        req.miniprogramType = type;
        api.sendReq(req);
    }
}
