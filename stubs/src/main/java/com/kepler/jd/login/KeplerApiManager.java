// Stand-in for the JD Kepler SDK's KeplerApiManager (not served by any registry): its web view
// service opens a JD page with an ACTION_VIEW intent and tells the OpenAppAction it did.
package com.kepler.jd.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.kepler.jd.sdk.exception.KeplerBufferOverflowException;

import org.json.JSONException;

public class KeplerApiManager {
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public void openItemDetailsPage(String itemId, KeplerAttachParameter parameter, Context context,
                                    OpenAppAction action, int timeout)
            throws KeplerBufferOverflowException, JSONException {
        openJDUrlPage("https://item.jd.com/" + itemId + ".html", parameter, context, action, timeout);
    }

    public void openJDUrlPage(String url, KeplerAttachParameter parameter, Context context,
                              OpenAppAction action, int timeout)
            throws KeplerBufferOverflowException, JSONException {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        action.onStatus(OpenAppAction.STATUS_OPENED);
    }
}
