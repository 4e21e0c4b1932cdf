/*
 * Exposes JavaScript-callable web view controls that run on the UI thread. Each call looks up the
 * component by ref within this module's Weex instance and forwards navigation or a script only
 * when that component is a BqWeb; any other or missing component makes the call do nothing.
 */
package com.telvaren.xindijia.extend.module;

import com.telvaren.xindijia.extend.component.BqWeb;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

public class BqWebViewModule extends WXModule {

    /**
     * Constant names reach BqWeb as strings through name(), so renaming a constant changes the
     * string the component receives.
     */
    private enum Action {
        reload, goBack, goForward
    }

    @JSMethod(uiThread = true)
    public void goBack(String ref) {
        action(Action.goBack, ref);
    }

    @JSMethod(uiThread = true)
    public void goForward(String ref) {
        action(Action.goForward, ref);
    }

    @JSMethod(uiThread = true)
    public void reload(String ref) {
        action(Action.reload, ref);
    }

    @JSMethod(uiThread = true)
    public void executeScript(String ref, String js) {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        if (component instanceof BqWeb) {
            ((BqWeb) component).executeScript(js);
        }
    }

    private void action(Action action, String ref) {
        WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
        if (component instanceof BqWeb) {
            ((BqWeb) component).setAction(action.name());
        }
    }

}
