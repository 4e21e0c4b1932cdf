package com.telvaren.xindijia.commons.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.telvaren.xindijia.R;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads res/xml/app_config.xml: {@code <config><preference name="..." value="..."/>...</config>}.
 */
public class AppConfigXmlParser {

    private AppPreferences preferences = new AppPreferences();

    public void parse(Context context) {
        XmlResourceParser xml = context.getResources().getXml(R.xml.app_config);
        try {
            int eventType = xml.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "preference".equals(xml.getName())) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    if (name != null && value != null) {
                        preferences.set(name, value);
                    }
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            LogUtil.e("parse app config failed: " + e);
        } finally {
            xml.close();
        }
    }

    public AppPreferences getPreferences() {
        return preferences;
    }
}
