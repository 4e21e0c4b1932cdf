// Stand-in for the Aliyun push SDK's AndroidPopupActivity (not served by any registry): the
// activity a push notification opens. When it is started with a notification's extras, onCreate
// hands them to onSysNoticeOpened.
// The extras (any one of them marks a start from a notification):
//   "title"    String, the notification's title
//   "summary"  String, the notification's text
//   "extraMap" HashMap<String, String> (Serializable), the notification's custom fields;
//              an empty map when absent
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_TITLE) || intent.hasExtra(EXTRA_SUMMARY) || intent.hasExtra(EXTRA_MAP)) {
            Map<String, String> extras = (Map<String, String>) intent.getSerializableExtra(EXTRA_MAP);
            if (extras == null) {
                extras = new HashMap<>();
            }
            onSysNoticeOpened(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SUMMARY), extras);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extras);
}
