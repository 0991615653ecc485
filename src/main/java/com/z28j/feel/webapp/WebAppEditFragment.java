/*
 * Editor subclass whose setWebAppData only forwards to setWebApp, so it always starts a new tile.
 */
package com.z28j.feel.webapp;

/**
 * The web-app editor opened from the tool panel's "add to home" with the current page's data.
 */
public class WebAppEditFragment extends WebAppFragment {

    public void setWebAppData(WebAppData data) {
        setWebApp(data);
    }
}
