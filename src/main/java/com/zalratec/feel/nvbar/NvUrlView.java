/*
 * Drives an address bar that switches between a normal state and an editing state. In the normal
 * state it shows the page's host, title or URL and a refresh or stop button. In the editing state
 * the user types a URL or query and gets suggestions. Page callbacks (onLoadUrl, onPageStarted,
 * onProgressChanged, onPageFinished, onReceivedError) update currentUrl, currentTitle and loading,
 * and redraws go through showNormalState, which defers to the editing layout while the field has
 * focus. Gaining focus or typing calls refreshSuggestions, which fills the shared suggestions list
 * on background tasks and through a script bridge, all guarded by suggestionLock; pushSuggestions
 * then sorts a copy and hands it to the NvUrlListener.
 */
package com.zalratec.feel.nvbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.meltera.adblock.AdBlockManager;
import com.app.feel.search.SearchEngineUtil;
import com.app.setting.AppSettings;
import com.z28j.feel.web.JsWebView;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventListener;
import com.pelmebex.event.EventBus;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.z28j.data.SearchHistory;
import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.mango.jsbridge.JsHandler;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvUrlView extends LinearLayout
{

	/**
	 * Callbacks supplied through setListener. pushSuggestions and loadDefaultTips call the
	 * listener without a null check, so setListener must run before the edit field can gain focus
	 * or change text.
	 */
	public static interface NvUrlListener
	{
		public void onFocusChanged(boolean hasFocus);

		public void onInputChanged(String input);

		/**
		 * Receives null when editing ends, an empty list as soon as a non-empty query is typed,
		 * and merged lists once lookups finish.
		 */
		public void onSuggestions(List<?> list);

		public void onRefresh();

		public void onStopLoading();

		public void onGo();

		public void onSearchIconTouched();

		public void onAdBlockCountTouched();
	}

	/**
	 * Pixel height of 32 dp, computed once when the class loads; onLayout divides the current
	 * height by it to scale the children.
	 */
	private static final int baseSize = DensityUtils
			.dpToPx(32.0F);

	private ImageView searchIcon;

	private IconFontTextView httpsIcon;

	private EditText urlEdit;

	private IconFontTextView actionButton;

	private ProgressBar progressBar;

	private NvUrlListener listener;

	private View containerView;

	private TextView adBlockCountView;

	// 是否处于加载中
	private boolean loading = false;

	// 地址栏显示的URL或搜索关键字
	private String currentUrl = "page://home";

	// 地址栏显示的URL或搜索关键字对应的标题
	private String currentTitle = null;

	/**
	 * Holds 8 dp until initViews converts it to pixels in place, so it must only be read after
	 * initViews has run.
	 */
	private int iconPadding = 8;

	private int iconPaddingSmall = 6;

	private static final String TAG = "NvUrlView";

	public NvUrlView(Context context)
	{
		super(context);
		this.initViews(context);
	}

	public NvUrlView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initViews(context);
	}

	public NvUrlView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.initViews(context);
	}

	/**
	 * Runs from each constructor body, after all field initializers, so clearClickListener,
	 * eventListener and tipsHandler are already non-null when they are attached here.
	 */
	private void initViews(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.ao, this, true);
		this.searchIcon = (ImageView) this.findViewById(R.id.g1);
		this.httpsIcon = (IconFontTextView) this.findViewById(R.id.g0);
		this.urlEdit = (EditText) this.findViewById(R.id.fy);
		this.actionButton = (IconFontTextView) this.findViewById(R.id.fz);
		this.progressBar = (ProgressBar) this.findViewById(R.id.g4);
		this.containerView = this.findViewById(R.id.g2);
		this.adBlockCountView = (TextView) this.findViewById(R.id.g5);

		this.progressBar.setAlpha(0.5f);

		this.iconPadding = DensityUtils.dpToPx(this.iconPadding);
		this.iconPaddingSmall = DensityUtils.dpToPx(this.iconPaddingSmall);

		this.urlEdit.setSelectAllOnFocus(true);
		this.urlEdit.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Order matters: the state switches first, so the field already holds the current
				// URL (or is empty) before the listener hears of the focus change and before
				// refreshSuggestions reads the query.
				if (hasFocus)
				{
					showEditingState();
					try
					{
						urlEdit.selectAll();
					} catch (Throwable ex)
					{
					}
				} else
				{
					showNormalState();
					if (listener != null)
					{
						// A null list tells the listener to drop its suggestions when editing
						// ends.
						listener.onSuggestions((List<?>) null);
					}
				}
				if (listener != null)
				{
					listener.onFocusChanged(hasFocus);
				}
				if (hasFocus)
				{
					refreshSuggestions();
				}
			}
		});
		this.urlEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every text change, including the setText calls in showEditingState,
				// showNormalState and setInputText, so each of those also reports onInputChanged
				// and refreshes suggestions; refreshSuggestions stops early when the field is
				// unfocused.
				if (isEditing())
				{
					if (!TextUtils.isEmpty(urlEdit.getText()))
					{
						actionButton.setVisibility(View.VISIBLE);
						String go = ResourceUtil
								.getString2(R.string.li);
						urlEdit.setHint(go);
					} else
					{
						actionButton.setVisibility(View.GONE);
					}
				}

				if (listener != null)
				{
					listener.onInputChanged(urlEdit.getText().toString());
				}
				refreshSuggestions();
			}
		});
		this.urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Only GO and DONE are handled, and both branches return false, so the platform's
				// default editor-action handling still runs.
				if (actionId == EditorInfo.IME_ACTION_GO
						|| actionId == EditorInfo.IME_ACTION_DONE)
				{
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);

					if (listener != null)
					{
						listener.onGo();
					}
					// Requesting focus for the search icon takes it off the edit field when the
					// icon can take focus, which makes the focus listener restore the normal state
					// and clear suggestions.
					searchIcon.requestFocus();

					return false;
				} else
				{
					return false;
				}
			}
		});
		this.urlEdit.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// A delay of 0 queues the select-all behind the current event, so it runs after
				// the default long-press handling that returning false lets through.
				urlEdit.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							urlEdit.selectAll();
						} catch (Throwable ex)
						{
						}
					}
				}, 0);
				return false;
			}
		});
		this.searchIcon.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Acts on ACTION_DOWN only and always returns false, so the rest of the gesture
				// still reaches the view's normal handling.
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				if (listener != null)
				{
					listener.onSearchIconTouched();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
					searchIcon.requestFocus();
				}
				return false;
			}
		});
		this.adBlockCountView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() != MotionEvent.ACTION_DOWN)
				{
					return false;
				}
				// Same pattern as the search icon: notify, hide the keyboard, then move focus so
				// editing ends.
				if (listener != null)
				{
					listener.onAdBlockCountTouched();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getWindowToken(), 0);
					searchIcon.requestFocus();
				}
				return false;
			}
		});
		// One listener serves the action button; what a click does depends on focus and the
		// loading flag.
		this.actionButton.setOnClickListener(this.clearClickListener);

		// Re-runs updateSearchEngineIcon each time EVENT_SEARCH_CONFIG_CHANGED is posted.
		EventBus.getInstance().register(
				"EVENT_SEARCH_CONFIG_CHANGED", this.eventListener);
	}

	/**
	 * While editing, the new flag is only stored and takes effect on the next showNormalState.
	 */
	public void setLoading(boolean loading)
	{
		this.loading = loading;
		if (!isEditing())
		{
			showNormalState();
		}
	}

	public void onButtonClick(View v)
	{
	}

	/**
	 * 显示编辑状态
	 */
	private void showEditingState()
	{
		// Editing layout: the search icon is shown, the progress, https and ad-block views are
		// hidden, and the action button becomes the clear button, visible only when the field has
		// text.
		this.containerView.setVisibility(View.VISIBLE);
		this.searchIcon.setVisibility(View.VISIBLE);
		this.progressBar.setVisibility(View.GONE);
		this.httpsIcon.setVisibility(View.GONE);
		this.adBlockCountView.setVisibility(View.GONE);
		this.actionButton.setImageResource(R.string.lc);
		this.actionButton.setPadding(iconPadding, iconPadding, iconPadding,
				iconPadding);
		if (!TextUtils.isEmpty(urlEdit.getText()))
		{
			this.actionButton.setVisibility(View.VISIBLE);
			this.actionButton.setAlpha(1f);
		} else
		{
			this.actionButton.setVisibility(View.GONE);
		}
		this.urlEdit.setHint(ResourceUtil.getString2(R.string.li));
		
		if (this.currentUrl != null && !this.currentUrl.equals("page://home"))
		{
			this.urlEdit.setText(this.currentUrl);
			this.urlEdit.postDelayed(new Runnable()
			{
				public void run()
				{
					try
					{
						urlEdit.selectAll();
					} catch (Throwable th)
					{
					}
				}
			}, 100);
		} else
		{
			this.urlEdit.setText("");
		}
	}

	/**
	 * 显示正常状态
	 */
	private void showNormalState()
	{
		// Defers to the editing layout while the field has focus, so callers may call this without
		// checking.
		if (this.urlEdit.isFocused())
		{
			this.showEditingState();
			return;
		}
		// An empty URL or the home sentinel hides the whole container and clears the field,
		// leaving only the default hint.
		if (StringUtil.isEmpty(this.currentUrl)
				|| this.currentUrl.equals("page://home"))
		{
			this.containerView.setVisibility(View.GONE);
			this.actionButton.setVisibility(View.GONE);
			this.adBlockCountView.setVisibility(View.GONE);
			this.urlEdit.setText("");
			this.urlEdit.setHint(ResourceUtil.getString2(R.string.li));
		} else
		{
			this.searchIcon.setVisibility(View.GONE);
			// While loading, the button shows the same icon as the clear button, and a click on it
			// calls onStopLoading.
			if (this.loading)
			{
				this.containerView.setVisibility(View.VISIBLE);
				// The in-bar progress bar is shown only when the webViewProgressBarModel setting
				// is off and the full-screen mode index is above 1. For example, setting off with
				// index 2 shows it, and index 1 hides it whatever the setting.
				if (AppSettings.webViewProgressBarModel.getValue().booleanValue() || AppSettings.getFullScreenModeIndex() <= 1)
				{
					this.progressBar.setVisibility(View.GONE);
				} else
				{
					this.progressBar.setVisibility(View.VISIBLE);
				}
				this.httpsIcon.setVisibility(View.GONE);
				this.adBlockCountView.setVisibility(View.GONE);
				this.actionButton.setVisibility(View.VISIBLE);
				this.actionButton.setImageResource(R.string.lc);
				this.actionButton
						.setBackgroundResource(R.color.b0);
				this.actionButton.setPadding(iconPaddingSmall,
						iconPaddingSmall, iconPaddingSmall, iconPaddingSmall);

			} else
			{
				this.actionButton.setVisibility(View.VISIBLE);
				this.actionButton.setImageResource(R.string.kz);
				this.actionButton
						.setBackgroundResource(R.color.b0);
				this.actionButton.setPadding(iconPaddingSmall,
						iconPaddingSmall, iconPaddingSmall, iconPaddingSmall);
				if (AppSettings.isShowHttpsIcon()
						&& !TextUtils.isEmpty(this.currentUrl)
						&& this.currentUrl.startsWith("https://"))
				{
					this.containerView.setVisibility(View.VISIBLE);
					this.progressBar.setVisibility(View.GONE);
					this.searchIcon.setVisibility(View.GONE);
					this.httpsIcon.setVisibility(View.VISIBLE);
				} else
				{
					this.containerView.setVisibility(View.GONE);
				}
				// The blocked-count badge shows only when the ad-block log holds at least one
				// entry and the showAdBlockTips setting is on.
				int adBlockCount = AdBlockManager.getInstance().getLog().getLogCount();
				if (adBlockCount > 0
						&& AppSettings.showAdBlockTips.getValue().booleanValue())
				{
					this.adBlockCountView.setVisibility(View.VISIBLE);
					this.adBlockCountView.setText(String.valueOf(adBlockCount));
				} else
				{
					this.adBlockCountView.setVisibility(View.GONE);
				}
			}
			// Dimmed in both branches; showEditingState sets alpha back to 1 only when the field
			// has text.
			this.actionButton.setAlpha(0.4f);
			String urlOrSearchKeyword = "";
			// storageMode picks the label. With 1 it uses the title and falls back to the host;
			// with 2 it uses the full URL; any other value uses the host. If the chosen text is
			// empty, the full URL is used instead.
			switch (StorageManager.storageMode)
			{
			default:
				if (this.currentUrl != null)
				{
					urlOrSearchKeyword = UrlUtils
							.getHost(this.currentUrl);
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(this.currentTitle))
				{
					urlOrSearchKeyword = this.currentTitle;
				} else if (this.currentUrl != null)
				{
					urlOrSearchKeyword = UrlUtils
							.getHost(this.currentUrl);
				}
				break;
			case 2:
				urlOrSearchKeyword = this.currentUrl;
				break;
			}
			if (TextUtils.isEmpty(urlOrSearchKeyword))
			{
				urlOrSearchKeyword = this.currentUrl != null ? this.currentUrl
						: "";
			}
			// The label is set as a hint over empty text, so the field holds no text outside
			// editing.
			this.urlEdit.setHint(urlOrSearchKeyword);
			this.urlEdit.setText("");
		}
	}

	/**
	 * 恢复状态。 当webview的加载情况和地址栏的编辑状态都结束时才进行恢复。
	 */
	public void restoreState()
	{
		// Returns early while a page is loading or the field has focus, so the bar is only
		// restored once both have finished.
		if (this.loading || this.isEditing())
		{
			return;
		}
		this.showNormalState();
	}

	/**
	 * Posted by onReceivedError with a 500 ms delay.
	 */
	private Runnable restoreRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			NvUrlView.this.restoreState();
		}
	};

	public void setInputText(String url)
	{
		try
		{
			// Null becomes empty text, and the cursor goes to the end. The setText fires the text
			// watcher, so whether suggestions refresh depends on focus.
			if (url == null)
			{
				url = "";
			}
			this.urlEdit.setText(url);
			this.urlEdit.setSelection(this.urlEdit.getText().length());
		} catch (Throwable th)
		{
		}
	}

	public void setListener(NvUrlListener listener)
	{
		this.listener = listener;
	}

	/**
	 * While editing, a click clears the text and the watcher then shows default tips. Otherwise it
	 * calls onStopLoading when loading and onRefresh when idle.
	 */
	private View.OnClickListener clearClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.fz:
				if (urlEdit.isFocused())
				{
					urlEdit.setText("");
					return;
				}
				if (loading)
				{
					if (listener != null)
					{
						listener.onStopLoading();
					}
				} else
				{
					if (listener != null)
					{
						listener.onRefresh();
					}
				}
				break;
			}
		}
	};

	/**
	 * Script bridge that runs the engine's tipsJs; initWebSearch creates it on first use.
	 */
	private JsWebView webBridge;

	/**
	 * Set after the first initWebSearch attempt even if that attempt threw, so creation is tried
	 * only once.
	 */
	private boolean initialized = false;

	/**
	 * Shared list that refreshSuggestions, the background tasks and tipsHandler replace or append
	 * to. Every access takes suggestionLock, and pushSuggestions copies it before sorting.
	 */
	private List<Suggestion> suggestions = null;

	private Object suggestionLock = new Object();

	private EventListener eventListener = new EventListener()
	{
		@Override
		public void onEvent(String type, Object event)
		{
			NvUrlView.this.updateSearchEngineIcon();
		}
	};

	/**
	 * Creates the bridge, loads the bundled asset page, registers tipsHandler and refreshes the
	 * engine icon. A throw is swallowed and still marks the bridge as initialized.
	 */
	private void initWebSearch()
	{
		if (this.initialized)
		{
			return;
		}
		if (this.webBridge != null)
		{
			return;
		}
		try
		{
			this.webBridge = new JsWebView(this, getContext());
			this.webBridge
					.loadUrl("file:///android_asset/JsWebSearchEngien.html");
			this.webBridge.addHandler(this.tipsHandler);
			this.updateSearchEngineIcon();
		} catch (Throwable th)
		{
		}
		this.initialized = true;
	}

	/**
	 * Handles "onTips" replies from the bridge page. Their "tips" array is merged into the current
	 * list, which is then pushed. For example, with 6 local matches and 7 tips the local part is
	 * cut to its first 4 and 7 tips are appended, giving 11; with 5 tips nothing is cut, also
	 * giving 11.
	 */
	private JsHandler tipsHandler = new JsHandler("app.search", "onTips")
	{
		@Override
		public JSONObject handle(Context context, WebView webView,
				JSONObject jsonObject)
		{
			if (jsonObject != null)
			{
				JSONArray jsonArray = jsonObject.optJSONArray("tips");
				synchronized (NvUrlView.this.suggestionLock)
				{
					if (jsonArray != null && jsonArray.length() >= 6 && NvUrlView.this.suggestions != null)
					{
						if (NvUrlView.this.suggestions.size() > 4)
						{
							NvUrlView.this.suggestions = NvUrlView.this.suggestions.subList(0, 4);
						}
					}
					if (jsonArray != null)
					{
						for (int i = 0; i < jsonArray.length(); ++i)
						{
							String tip = jsonArray.optString(i);
							if (!TextUtils.isEmpty(tip))
							{
								if (NvUrlView.this.suggestions == null)
								{
									NvUrlView.this.suggestions = new ArrayList<Suggestion>();
								}
								// Each tip becomes a search URL for the current engine. Empty tips
								// are skipped but still use up their index i.
								NvUrlView.this.suggestions.add(new Suggestion(0, tip, SearchEngineUtil.buildSearchUrl(tip), 0 + i));
							}
						}
					}
				}
			}
			// If the field was cleared while the reply was pending, the list is dropped, so an
			// empty list is pushed.
			if (TextUtils.isEmpty(NvUrlView.this.urlEdit.getText().toString()))
			{
				synchronized (NvUrlView.this.suggestionLock)
				{
					NvUrlView.this.suggestions = null;
				}
			}
			NvUrlView.this.pushSuggestions();
			return null;
		}
	};

	/**
	 * With custom search on, the fixed drawable is set and no remote icon is loaded. Otherwise the
	 * first engine whose non-empty id matches the selected engine, ignoring case, and that has an
	 * icon URL supplies the icon. Nothing changes when the config or the selection is null.
	 */
	public void updateSearchEngineIcon()
	{
		if (AppSettings.isUseCustomSearch())
		{
			this.searchIcon.setImageResource(R.drawable.bq);
		}
		SearchEngineConfig config = SearchEngineUtil.getCurrentConfig();
		String selected = AppSettings.getSearchEngine();
		if (config == null || selected == null)
		{
			return;
		}
		SearchEngineList engineList = SearchEngineUtil.getEngineList();
		for (int i = 0; i < engineList.searchEngineItems.length; i++)
		{
			SearchEngineItem engineItem = engineList.searchEngineItems[i];
			if (engineItem != null
					&& !TextUtils.isEmpty(engineItem.id)
					&& !TextUtils.isEmpty(engineItem.iconUrl)
					&& StringUtils.isEqualIgnoreCase(selected, engineItem.id))
			{
				if (!AppSettings.isUseCustomSearch())
				{
					ImageUtil
							.displayImage(engineItem.iconUrl, this.searchIcon);
				}
				break;
			}
		}
	}

	/**
	 * Clears the shared list and makes sure the bridge exists, then stops unless the field has
	 * focus. An empty query shows clipboard and history tips. Any other query pushes an empty list
	 * at once and starts a background lookup.
	 */
	private void refreshSuggestions()
	{
		synchronized (this.suggestionLock)
		{
			this.suggestions = null;
		}
		this.initWebSearch();
		if (!this.urlEdit.isFocused())
		{
			return;
		}
		final String query = this.urlEdit.getText().toString();
		if (TextUtils.isEmpty(query))
		{
			this.loadDefaultTips();
		} else
		{
			this.pushSuggestions();
			// Text still equal to the page URL placed by showEditingState starts no lookup.
			if (StringUtils.isEqual(this.currentUrl, query))
			{
				return;
			}
			final SearchEngineConfig config = SearchEngineUtil.getCurrentConfig();
			/*
			 * 有自定义的js脚本，那么就用自定义的脚本来获取提示内容
			 */
			if (config != null && !AppSettings.isUseCustomSearch())
			{
				// Engine-script path: the background step fetches raw tips text and sets the list
				// from SearchSuggestions.find. On the UI thread, tipsJs runs on that text in the
				// bridge, and the reply comes back through tipsHandler.
				TaskRunner.execute(new Task()
				{
					@Override
					public Object doInBackground()
					{
						String js = SearchEngineUtil.fetchTips(query.toString(), config);
						synchronized (NvUrlView.this.suggestionLock)
						{
							NvUrlView.this.suggestions = SearchSuggestions.find(query.toString());

						}
						return js;
					}

					@Override
					public void onResult(Object result)
					{
						// Skipped when the search icon is no longer visible or the text has
						// changed since the query was taken, so a late reply for an older query is
						// not pushed.
						if (ViewUtils.isNotVisible(NvUrlView.this.searchIcon))
						{
							return;
						}
						Editable editable = NvUrlView.this.urlEdit.getText();
						if (editable == null)
						{
							return;
						}
						if (!StringUtils
								.isEqual(query.toString(), editable.toString()))
						{
							return;
						}
						String tips = (String) result;
						if (!TextUtils.isEmpty(tips))
						{
							NvUrlView.this.webBridge.evaluate(config.tipsJs,
									tips);
							return;
						}
						// No remote tips were found (or the lookup failed), so only local
						// history matches are shown.
						NvUrlView.this.pushSuggestions();
					}
				});
			} else
			{
				// Fallback path, used when there is no engine config or custom search is on; with
				// custom search on, only SearchSuggestions.find results are used.
				TaskRunner.execute(new Task()
				{
					@Override
					public Object doInBackground()
					{
						String[] rs = null;
						if (!AppSettings.isUseCustomSearch())
						{
							rs = BaiduSuggest.getSuggestions(query.toString());
						}
						List<Suggestion> _suggestions = SearchSuggestions.find(query.toString());
						synchronized (NvUrlView.this.suggestionLock)
						{
							NvUrlView.this.suggestions = _suggestions;
							if (rs != null)
							{
								// Same merge rule as tipsHandler: 6 or more remote tips cut the
								// local list to its first 4 before the tips are appended.
								if (rs.length >= 6 && NvUrlView.this.suggestions != null)
								{
									if (NvUrlView.this.suggestions.size() > 4)
									{
										NvUrlView.this.suggestions = NvUrlView.this.suggestions.subList(0, 4);
									}
								}
								for (int i = 0; i < rs.length; ++i)
								{
									String tip = rs[i];
									if (!TextUtils.isEmpty(tip))
									{
										if (NvUrlView.this.suggestions == null)
										{
											NvUrlView.this.suggestions = new ArrayList<Suggestion>();
										}
										NvUrlView.this.suggestions.add(new Suggestion(0, tip, SearchEngineUtil.buildSearchUrl(tip), 0 + i));
									}
								}
							}
						}
						return null;
					}

					@Override
					public void onResult(Object result)
					{
						if (ViewUtils.isNotVisible(NvUrlView.this.searchIcon))
						{
							return;
						}
						Editable editable = NvUrlView.this.urlEdit.getText();
						if (editable == null)
						{
							return;
						}
						if (!StringUtils
								.isEqual(query.toString(), editable.toString()))
						{
							return;
						}
						NvUrlView.this.pushSuggestions();
					}
				});
			}
		}
	}

	/**
	 * Maps a clipboard preview to the URLs extracted from it, so a non-null extraction runs once
	 * for each distinct text.
	 */
	private Map<String, List<String>> clipboardCache = new HashMap<String, List<String>>();

	private void pushSuggestions()
	{
		// Copies the list under the lock and sorts the copy by flags, ascending, with a null item
		// counted as 0. Collections.sort is stable, so items with equal flags keep their insertion
		// order.
		List<Suggestion> suggestions = new ArrayList<Suggestion>();
		synchronized (this.suggestionLock)
		{
			if (this.suggestions != null)
			{
				suggestions.addAll(this.suggestions);
			}
		}
		/*
		 * 按顺序排序
		 */
		Collections.sort(suggestions, new Comparator<Suggestion>()
		{
			private int compareOrder(Suggestion c1, Suggestion c2)
			{
				return (c1 != null ? c1.flags : 0)
						- (c2 != null ? c2.flags : 0);
			}

			@Override
			public int compare(Suggestion c1, Suggestion c2)
			{
				return compareOrder(c1, c2);
			}
		});
		this.listener.onSuggestions(suggestions);
	}

	/**
	 * 加载剪切板和搜索记录
	 */
	private void loadDefaultTips()
	{
		// Builds the empty-query list and delivers it unsorted. It has an optional clipboard
		// section (a header built with 6, then URLs built with 4) and an optional history section
		// (a header built with 5, then each query built with 0).
		ArrayList<Suggestion> suggestions = new ArrayList<Suggestion>();
		int index = 0;
		// 剪切板
		if (AppSettings.searchClipboardModel.getValue()
				.booleanValue())
		{
			long start = System.currentTimeMillis();
			String preview = ClipboardUtils
					.getClipboardPreview();
			// 跳过已处理过的剪切板内容
			String lastClipboardUrl = Prefs.getString("LastDealClipboardUrl", null);
			// Skipped when the preview is empty or equals the stored "LastDealClipboardUrl" pref.
			if (!StringUtil.isEqual(preview,
					lastClipboardUrl)
					&& !StringUtil.isEmpty(preview))
			{
				List<String> urls = this.clipboardCache.get(preview);
				if (urls == null)
				{
					urls = UrlUtils.extractUrls(preview);
					this.clipboardCache.put(preview, urls);
				}
				if (urls != null && urls.size() > 0)
				{
					suggestions.add(new Suggestion(6,
							ResourceUtil.getString2(R.string.ij),
							null, 0));
					index = 1;
					for (String url : urls)
					{
						suggestions.add(new Suggestion(
								4, url, url, index));
						// Stops after the URL with order 5, leaving index at 6. For example, 8
						// URLs get orders 1 to 5, while 2 URLs get 1 and 2 and leave index at 3.
						if (++index > 5)
						{
							break;
						}
					}
				}
				ToastUtils.logDebug("clipboard cost "+(System.currentTimeMillis()-start)+"ms");
			}
		}
		// History appears only when no-footprint mode is off and the history setting is on.
		if (!AppSettings.isNoFootprint()
				&& (AppSettings.searchHistoryModel.getValue()
						.booleanValue()))
		{
			SearchHistory history = SearchEngineUtil.getHistory();
			if (history != null && history.items != null
					&& history.items.size() > 0)
			{
				suggestions
						.add(new Suggestion(
								5,
								ResourceUtil
										.getString2(R.string.lh),
								null, 0));
				for (String q : history.items)
				{
					// Orders continue from index with a pre-increment. After 2 clipboard URLs the
					// first query gets 4; with no clipboard section it gets 1.
					suggestions
							.add(new Suggestion(
									0,
									q, SearchEngineUtil.buildSearchUrl(q),
									++index));
				}
			}
		}
		LogUtil.logInfo(TAG, "onReturnDefaultTips");
		this.listener.onSuggestions(suggestions);
	}

	public void onReceivedError(int errorCode, String description, String failingUrl)
	{
		// Records the failing URL and stops loading, then restores the normal layout 500 ms later
		// unless the field is being edited by then.
		this.currentUrl = failingUrl;
		this.loading = false;
		this.postDelayed(this.restoreRunnable, 500);
	}

	/**
	 * Applies the theme's current text color to the icon, the text, the hint and the button. The
	 * selection highlight is light grey on light themes and grey otherwise.
	 */
	public void applyTheme(ThemeColors colors)
	{
		this.setBackgroundResource(R.drawable.p);
		this.searchIcon.setColorFilter(colors.currentTextColor);
		this.urlEdit.setTextColor(colors.currentTextColor);
		this.urlEdit.setHintTextColor(colors.currentTextColor);
		this.actionButton.setColorFilter(colors.currentTextColor);

		try
		{
			this.urlEdit
					.setHighlightColor(colors.isLight ? Color.rgb(200, 200, 200)
							: Color.GRAY);
		} catch (Throwable th)
		{
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Scales every child by the bar's height relative to 32 dp and fades the bar by the square
		// of that scale. For example, a 16 dp bar gives scale 0.5 and alpha 0.25; at 4 dp the
		// scale 0.125 squares to about 0.0156, below 0.02, so the bar is fully transparent.
		float scale = (float) (bottom - top) / baseSize;
		// 高度过小时完全透明
		float alpha = scale * scale < 0.02 ? 0 : scale * scale;
		searchIcon.setScaleY(scale);
		searchIcon.setScaleX(scale);
		httpsIcon.setScaleY(scale);
		httpsIcon.setScaleX(scale);
		actionButton.setScaleY(scale);
		actionButton.setScaleX(scale);
		progressBar.setScaleY(scale);
		progressBar.setScaleX(scale);
		adBlockCountView.setScaleY(scale);
		adBlockCountView.setScaleX(scale);
		containerView.setScaleY(scale);
		containerView.setScaleX(scale);
		urlEdit.setScaleY(scale);
		urlEdit.setScaleX(scale);
		setAlpha(alpha);
	}

	public void onPageStarted(String url, Bitmap icon, String title)
	{
		LogUtil.logInfo(TAG, "onPageStarted" + url);
		// Starts a loading cycle; the redraw waits until editing ends.
		this.currentUrl = url;
		this.currentTitle = title;
		this.loading = true;

		if (!this.isEditing())
		{
			this.showNormalState();
		}
	}

	public void onReceivedIcon(Bitmap icon)
	{
	}

	public void onProgressChanged(int newProgress)
	{
		LogUtil.logInfo(TAG, "onProgressChanged " + newProgress);
		// Only 100 ends loading. Lower values are logged and otherwise ignored.
		if (newProgress == 100)
		{
			this.loading = false;
			this.restoreState();
		}
	}

	public void onReceivedTitle(String title)
	{
		LogUtil.logInfo(TAG, "onReceivedTitle" + title);
		// The new title changes the label only when storageMode is 1.
		this.currentTitle = title;

		if (!this.isEditing())
		{
			this.showNormalState();
		}
	}

	public void onLoadUrl(String url, String title)
	{
		LogUtil.logInfo(TAG, "onLoadUrl" + url);
		this.currentUrl = url;
		this.currentTitle = title;
		this.loading = true;

		if (!this.isEditing())
		{
			this.showNormalState();
		}
	}

	public void release()
	{
	}

	public void onPageFinished(String url, String title)
	{
		LogUtil.logInfo(TAG, "onPageFinished" + url);
		// Ends loading and restores the normal layout, unless the field has focus.
		this.currentUrl = url;
		this.currentTitle = title;
		this.loading = false;

		this.restoreState();
	}

	public void startInput()
	{
		// Focus comes first, so the focus listener switches to editing before the soft keyboard is
		// toggled.
		this.urlEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) this.urlEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public String getText()
	{
		return this.urlEdit.getText().toString();
	}

	public boolean isEditing()
	{
		// Editing means the field has focus; every state check in this class relies on this.
		return this.urlEdit.isFocused();
	}
}
