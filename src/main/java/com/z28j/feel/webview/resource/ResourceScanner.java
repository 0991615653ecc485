/*
 * Collects the page's src-bearing elements by running an injected script and receiving the result
 * through a JavaScript bridge. requestResource stores the callback, bumps a request id, puts that
 * id into the script and hands the script to the ScriptExecutor. The script calls
 * SQInterface.onResourceReturn, so this object must be exposed to the page under that name.
 * Replies whose id is not the latest are dropped; the JSON array is then parsed into HtmlResource
 * objects for the stored callback.
 */
package com.z28j.feel.webview.resource;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.z28j.feel.netlog.HtmlResource;
import com.z28j.mango.util.JsonUtil;

import java.io.Serializable;

public class ResourceScanner implements Serializable {
	/**
	 * Request counter: the first request uses id 1, and each new request makes earlier replies
	 * stale.
	 */
	private long ID_REQUEST_RESOURCE = 0;
	/**
	 * The script walks every [src] element and recurses into iframes whose contentDocument is
	 * reachable; the iframe itself is not recorded. A source element takes type audio when its
	 * parent is an audio element and video otherwise; in the video case it takes the parent's
	 * size. Sizes are sent as strings, and %s receives the request id.
	 */
	private String JS_REQUEST_RESOURCE = "var outputData=[];"
			+ "function parseSrc(root){"
			+ "var nodes=root.querySelectorAll('[src]');"
			+ "for(var i=0;i<nodes.length;i++)"
			+ "{var node=nodes[i];var nodeName=node.nodeName;nodeName=nodeName.toLowerCase();"
			+ "var output=new Object();"
			+ "if(node.src!=undefined&&node.src!=null)"
			+ "output.src=node.src;"
			+ "if(node.offsetWidth!=undefined&&node.offsetWidth!=null)"
			+ "output.width=''+node.offsetWidth;"
			+ "if(node.offsetHeight!=undefined&&node.offsetHeight!=null)"
			+ "output.height=''+node.offsetHeight;"
			+ "output.alt=node.alt;"
			+ "output.type=nodeName;"
			//图片
			+ "if(nodeName=='img'){outputData.push(output)}"
			//音频
			+ "else if(nodeName=='audio')"
			+ "{output.src=node.src;outputData.push(output)}"
			//视频
			+ "else if(nodeName=='video')"
			+ "{outputData.push(output)}"
			//媒体源
			+ "else if(nodeName=='source')"
			+ "{var pNode=node.parentNode;"
			+ "var pNodeName;"
			+ "if(pNode!=null)"
			+ "{pNodeName=pNode.nodeName;pNodeName=pNodeName.toLowerCase()}"
			+ "if(pNodeName=='audio')"
			+ "{output.type='audio';outputData.push(output)}"
			+ "else{output.type='video';"
			+ "if(pNode.offsetWidth!=undefined&&pNode.offsetWidth!=null)"
			+ "output.width=''+pNode.offsetWidth;"
			+ "if(pNode.offsetHeight!=undefined&&pNode.offsetHeight!=null)"
			+ "output.height=''+pNode.offsetHeight;"
			+ "outputData.push(output)}"
			//网页内嵌框架
			+ "}else if(nodeName=='iframe')"
			+ "{if(node.contentDocument!=null)parseSrc(node.contentDocument)}"
			//其他资源
			+ "else{outputData.push(output)}"
			+ "}}parseSrc(document);"
			+ "SQInterface.onResourceReturn(%s,JSON.stringify(outputData));";
	/**
	 * The callback of the latest request, kept until the next request replaces it.
	 */
	private ResourceCallback mResourceReturnListener;

	public ScriptExecutor listener;

	public ResourceScanner(ScriptExecutor listener) {
		this.listener = listener;
	}

	/**
	 * Called from the page through the bridge. If requests 1 and 2 were sent, a late reply tagged
	 * 1 is ignored. An empty JSON string reaches the callback as null.
	 */
	@JavascriptInterface
	public void onResourceReturn(long lIndexing,
							  final String jsonResources) {
		if (ID_REQUEST_RESOURCE != lIndexing) {
			return;
		}
		HtmlResource[] mMarkupItems = null;
		if (!TextUtils.isEmpty(jsonResources)) {
			mMarkupItems = JsonUtil.fromJson(jsonResources, HtmlResource[].class);
		}
		ResourceCallback callback = mResourceReturnListener;
		if(callback != null) {
			callback.onResources(mMarkupItems);
		}
	}

	/**
	 * Replaces any earlier callback, so only the latest requester is notified; for example, the
	 * second call sends a script that reports with id 2.
	 */
	public void requestResource(ResourceCallback onReturn){
		this.mResourceReturnListener = onReturn;
		ID_REQUEST_RESOURCE++;
		String str= String.format(JS_REQUEST_RESOURCE, String.valueOf(ID_REQUEST_RESOURCE));
		listener.evaluate(str);
	}

	/**
	 * Receives the complete script; any return value is not used here.
	 */
	public interface ScriptExecutor {
		public void evaluate(String str);
	}

	/**
	 * resources may be null when the page returned an empty string.
	 */
	public interface ResourceCallback {
		public void onResources(HtmlResource[] resources);
	}

}
