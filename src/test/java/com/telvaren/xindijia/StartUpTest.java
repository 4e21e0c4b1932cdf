package com.telvaren.xindijia;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashSetsUpEngineRegistersCoreServiceAndRendersLaunchUrlsLocalCopy() {
        WXPageActivity page = launchMainPage();
        assertEquals("http://127.0.0.1:8080/dist/index.js", page.getIntent().getDataString());
        assertTrue(texts(page).contains(localCopy("dist/index.js")));
        assertTrue(ShadowLog.getLogsForTag("WXSDKEngine").stream()
                .anyMatch(log -> log.msg.startsWith("registerService core-service")));
    }
}
