/*
 * Declares callbacks for video play and pause and for returned HTML source.
 */
package com.z28j.feel.js;

public interface VideoJsInterface {
	void onPlay(String play);
	void onPause();
	void returnSource(String html);
}
