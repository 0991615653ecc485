/*
 * Both methods get the code and data the page set. The download folder chooser acts only on
 * onResult.
 */
package com.pelmebex.frame;

/**
 * Receives a page's result (PageFragment.setResult): onLeave as the page starts to leave, onResult
 * once it has been popped.
 */
public interface FileChooserListener {
    void onLeave(int resultCode, Object data);

    void onResult(int resultCode, Object data);
}
