/*
 * Builds the long-press popup menu for a BrowserView and passes the other calls on to that view or
 * its stateController. showContextMenu fills a list of PopupMenuItem entries and shows it at the
 * touch point. The entries depend on whether a link URL or an image URL was found, on the WebView
 * hit-test type, and on the owner's inputLocked and debugEnabled flags. Each entry's click
 * listener copies text, starts a download, injects a script or calls one stateController method.
 * The remaining public methods check that owner is non-null and then forward one call to the owner
 * or its stateController.
 */
package com.z28j.feel.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.app.feel.downloader.SQDownloadService;
import com.z28j.feel.video.Record;
import com.pelmebex.frame.PageLauncher;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.view.popup.PopupMenu;
import com.z28j.mango.view.popup.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebContextMenu {

  /**
   * May be null: every method except showContextMenu checks it before use, while showContextMenu
   * reads owner.inputLocked, owner.debugEnabled and owner.getContext() directly.
   */
  BrowserView owner;

  public WebContextMenu(BrowserView owner) {
    this.owner = owner;
  }

  public void stop() {
    if (owner != null) {
      owner.onResume();
      owner.stateController.onResume();
    }
  }

  public void handleTouch(MotionEvent ev) {
      if (owner != null) {
          owner.handleTouch(ev);
      }
  }
  /**
   * Requires a non-null owner and hitTestResult, since both are dereferenced without checks.
   * Entries appear in a fixed order: link entries, then image-URL entries, then image hit-test
   * entries. Any group whose condition fails is left out.
   */
  public void showContextMenu(RefreshWebView refreshWebView, WebView.HitTestResult hitTestResult, final String url, String href, final String imageUrl, final float x, final float y) {
    List<PopupMenuItem> menuItems = new ArrayList<PopupMenuItem>();
    // A link that starts with "javascript:" gets no link entries at all. When input is locked, the
    // two entries that call onExternalLink and onUrlChanged are hidden, but the copy-link entry
    // stays.
    if (url != null && !url.startsWith("javascript:")) {
      if (!owner.inputLocked) {
        menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.mz), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            owner.stateController.onExternalLink(url);
          }
        }));
        menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.my), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            owner.stateController.onUrlChanged(url);
          }
        }));
      }
      menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.is), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClipboardUtils.copyToClipboard(url);
          ToastUtils.showToastRes(R.string.gg);
        }
      }));
    }

    // These entries depend only on imageUrl, so a long-press that yields both a link and an image
    // URL shows both groups.
    if (imageUrl != null) {
      menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.it), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ClipboardUtils.copyToClipboard(imageUrl);
          ToastUtils.showToastRes(R.string.gg);
        }
      }));
      menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.p8), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The touch point is truncated, not rounded, before it goes into the script; for example
          // 120.9 and 45.5 become 120 and 45.
          int tempX = (int) x;
          int tempY = (int) y;
          // The script visits every anchor that has an href. It stores the resolved absolute link
          // in a free_copy_href attribute, but only when that link is non-empty. It removes href
          // from every visited anchor, so links stop navigating. Then it reports the truncated
          // point through the DevelopJsInterface bridge.
          String str = "var sq_href_nodes=document.querySelectorAll('a[href]');"
              + "if(sq_href_nodes!=undefined&&sq_href_nodes!=null)"
              + "{"
              + "for(var i=0;i<sq_href_nodes.length;i++)"
              + "{"
              + "var t_node=sq_href_nodes.item(i);"
              + "var aHref=t_node.href;"
              + "if(aHref!=undefined&&aHref!=null&&aHref.length>0)"
              + "{t_node.setAttribute('free_copy_href',aHref)}t_node.removeAttribute('href');"
              + "}"
              + "};"
              + "DevelopJsInterface.onFreeCopySwitch(" + tempX + ", " + tempY + ");";
          refreshWebView.evaluateJs(str);
        }
      }));
    }

    // Only the three image hit-test types add these entries. If no href was passed in, the
    // hit-test extra is used instead; when both are null, this group is skipped.
    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
        || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
        || hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
      if(href == null) {
        href = hitTestResult.getExtra();
      }
      if (href != null) {
        // Copied to a final local so the anonymous listeners can capture the possibly reassigned
        // href.
        final String s = href;
        menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.iq), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ClipboardUtils.copyToClipboard(s);
            ToastUtils.showToastRes(R.string.gg);
          }
        }));
        menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.fd), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // With no current activity, the download click does nothing and gives no feedback.
            Activity activity = AppState.getActivity();
            if (activity == null) {
              return;
            }
            Intent intent = new Intent(activity, SQDownloadService.class);
            intent.setAction("START_DOWNLOAD_ALBUM");
            ArrayList<String> list = new ArrayList<>();
            list.add(s);
            // The service receives a one-element array holding just this image link, plus the
            // images directory as the target path.
            intent.putExtra("ALBUM_DATA", list.toArray(new String[0]));
            intent.putExtra("ALBUM_PATH", StorageManager.getImagesDir().getAbsolutePath());
            activity.startService(intent);
          }
        }));
        // Locked input hides these three entries, while copy and download stay available.
        if(!owner.inputLocked) {
          menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.py), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Bundle bundle = new Bundle();
              bundle.putString("url", s);
              PageLauncher.openFromTop(SingleWebFragment.class, bundle);
            }
          }));
          menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.n4), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              owner.stateController.onClose();
            }
          }));
          menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.oh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              owner.stateController.onTitleChanged(s);
            }
          }));
        }
        if(owner.debugEnabled) {
          menuItems.add(new PopupMenuItem(ResourceUtil.getString2(R.string.oz), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              owner.stateController.onReady();
            }
          }));
        }
      }
    }

    // The popup is shown at the truncated touch point even when no entries were added.
    PopupMenu.show(owner.getContext(), (int) x, (int) y, menuItems);
  }

  /**
   * Like the forwarding methods below it, this is a no-op when owner is null; otherwise the
   * argument goes unchanged to one stateController callback.
   */
  public void openUrl(String url) {
          if(owner != null){
              owner.stateController.onMessage(url);
      }
  }


  public void applyEntries(Map<String, Record> entries){
      if(owner != null){
          owner.stateController.onResourcesUpdated(entries);
      }
  }

  public void setActive(boolean active){
        if(owner != null){
            owner.setLoadingIndicator(active);
        }
  }

  public void onResume() {
    if (owner != null) {
      owner.onPause();
      owner.stateController.onPause();
    }
  }

  public void addBookmark(String url) {
    if(owner != null){
        owner.stateController.onTitleReceived(url);
    }
  }

  public void openLink(String url) {
    if(owner != null){
        owner.stateController.onCustomEvent(url);
    }
  }
  public void copyText(String url) {
    if(owner != null){
        owner.stateController.onRedirect(url);
    }
  }

	public void findText(String text) {
    if(owner != null){
        owner.stateController.onUserAction(text);
    }
	}
}
