// Stand-in for the JD Kepler SDK's OpenAppAction (not served by any registry): told the status of
// opening a JD page. The stand-in KeplerApiManager reports STATUS_OPENED once it has asked the
// system to view the page.
package com.kepler.jd.Listener;

public interface OpenAppAction {
    int STATUS_OPENED = 3;

    void onStatus(int status);
}
