/*
 * Declares callbacks for page events, some taking no argument and others a title, HTML source,
 * reader info, video details, bookmarks or a pair of int coordinates.
 */
package com.z28j.feel.js;

public interface DevelopJsInterface {
	void onBodyLoad(String title);
	void onPageLoaded();
	void onReaderLoadNextPage();
	void onReturnReaderInfo(String info);
	void onFreeCopySwitch(int x, int y);
	void onSeedJSLoaded();
	void onNewVideo(String miniImg, int miniTime, String  playInfo);
	void showSource(String html);
	void onDOMContentLoaded();
	void onReturnBookmarks(String bookmarks);
}
