/*
 * Runs a configurable search page. The page arguments carry a config path, which is loaded in the
 * background through SearchEngineUtil.loadConfig and then applied to the logo, the navigation
 * grid, the background colour and the background image. While the input has focus, each text
 * change fetches suggestion text in the background and passes it, with the config's tipsJs, to a
 * hidden JsWebView. Results come back through tipsHandler, which fills the tips list and hides the
 * logo and navigation. Submitting from the keyboard, the search button or a tip puts the keyword
 * into targetUrl, opens that URL and closes this page.
 */
package com.app.feel.search;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.z28j.feel.history.HistoryManager;
import com.z28j.gson.model.SearchEngineConfig;
import com.z28j.gson.model.SearchEngineNav;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.jsbridge.JsHandler;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.feel.web.JsWebView;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchEngineFragment extends PageFragment {
    private ImageView searchIcon;
    private VividImageView searchButton;
    private EditText searchInput;
    private SearchEngineTipsView tipsView;
    private SearchEngineNavView navView;
    private View loadingView;
    private View tipsContainer;
    private JsWebView jsWebView;
    private SearchEngineConfig config;
    private View rootView2;
    private ImageView backgroundImage;
    /**
     * Handles the "onTips" bridge call. A non-null argument with a "tips" array is read element by
     * element as strings and shown. A null argument hides the tips. An argument without a tips
     * array leaves the list as it is. It returns null, so nothing is sent back to the script.
     */
    private JsHandler tipsHandler = new JsHandler("app.search", "onTips") {
        @Override
        public JSONObject handle(Context context, WebView webView, JSONObject args) {
            if (args != null) {
                final JSONArray array = args.optJSONArray("tips");
                if (array != null) {
                    String[] tips = new String[array.length()];
                    for (int i = 0; i < tips.length; ++i) {
                        tips[i] = array.optString(i);
                    }
                    showTips(tips);
                }
            } else {
                showTips(null);
            }
            return null;
        }
    };

    @Override
    protected String getPageName() {
        return "SearchEngineFragment";
    }

    /**
     * The keyboard is hidden before the config checks, so it disappears even when no config or
     * target URL is loaded yet and nothing opens. The keyword is URL-encoded as UTF-8 and put into
     * targetUrl's format specifier: with "q=%s" and the keyword "a b", the result is "q=a+b". A
     * failure while formatting or opening is swallowed, and the page stays open.
     */
    private void doSearch(String keyword) {
        InputMethodManager imm = (InputMethodManager)
                getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        if (config == null) {
            return;
        }

        if (config.targetUrl == null) {
            return;
        }

        try {
            String url = String.format(config.targetUrl,
                    URLEncoder.encode(keyword, "utf-8"));
            UrlLauncher.open(getSafeActivity(), url, false);
            popPage();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The config is always stored, but views are only touched once the activity is created;
     * onContentReady applies a stored config again. In night mode, the theme background replaces
     * the configured colour. This happens only when bgcolor is present and parses; an unparsable
     * colour leaves the root background unchanged.
     */
    public void applyConfig(SearchEngineConfig config) {
        this.config = config;
        if (!activityCreated) {
            return;
        }
        ImageUtil.displayImage(config.logoimg, searchIcon);
        navView.setData(config.navs);
        if (!TextUtils.isEmpty(this.config.bgcolor)) {
            try {
                int color = Color.parseColor(this.config.bgcolor);
                if (ThemeManager.isNightMode()) {
                    color = ThemeManager.getColors().backgroundColor;
                }
                rootView2.setBackgroundColor(color);
            } catch (Throwable ignored) {
            }
        }
        if (!TextUtils.isEmpty(this.config.bgimg)) {
            ImageUtil.displayImage(this.config.bgimg, backgroundImage);
        }
    }

    /**
     * Records the page URL and its title through HistoryManager on a background task, passing a
     * fixed colour and the value 3. An empty URL is not recorded, and the result is ignored.
     */
    private void addNavigationItem(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        int color = Color.parseColor("#FF5073");
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                HistoryManager.getInstance().saveOrUpdate(
                        url, name, false, color, 3);
                return null;
            }

            @Override
            public void onResult(Object result) {
            }
        });
    }

    /**
     * The JsWebView is created on the inflated root view group. rootView2 is set to that root
     * last, and applyConfig later gives it the background colour.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p, container, false);
        searchIcon = (ImageView) view.findViewById(R.id.c2);
        searchButton = (VividImageView) view.findViewById(R.id.c3);
        searchInput = (EditText) view.findViewById(R.id.bw);
        tipsView = (SearchEngineTipsView) view.findViewById(R.id.c1);
        tipsContainer = view.findViewById(R.id.bx);
        loadingView = view.findViewById(R.id.c0);
        navView = (SearchEngineNavView) view.findViewById(R.id.bz);
        backgroundImage = (ImageView) view.findViewById(R.id.by);
        jsWebView = new JsWebView((ViewGroup) view, getSafeActivity());

        searchButton.setColors(Color.rgb(0xD9, 0xD9, 0xD9), Color.rgb(166, 166, 166));
        setTitleId(R.string.he);

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Suggestions are fetched only while the field has focus. Editor actions move
                // focus to the icon, so text changes after a submit fetch nothing.
                if (searchInput.isFocused()) {
                    TaskRunner.execute(requestManager, new Task() {
                        @Override
                        public Object doInBackground() {
                            // The text is read again inside the task rather than taken from s. An
                            // empty field gives a null result.
                            Editable editable = searchInput.getText();
                            if (TextUtils.isEmpty(editable)) {
                                return null;
                            }

                            String k = editable.toString();

                            String string = SearchEngineUtil.fetchTips(k, config);

                            // drop the result if the input changed while fetching
                            editable = searchInput.getText();
                            if (editable == null) {
                                return null;
                            }

                            // Suppose "ab" is typed, then "abc" before the first fetch finishes.
                            // The "ab" result is compared with "abc" and dropped, so only the
                            // "abc" result reaches the script.
                            if (!StringUtils.isEqual(k, editable.toString())) {
                                return null;
                            }

                            return string;
                        }

                        @Override
                        public void onResult(Object result) {
                            // A null result (empty input, no tips settings, failed download or
                            // stale keyword) is still passed as null data, so tipsJs runs even
                            // without suggestions.
                            String data = result != null ? result.toString() : null;
                            if (jsWebView != null) {
                                if (config == null) {
                                    return;
                                }
                                jsWebView.evaluate(config.tipsJs, data);
                            }
                        }
                    });
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search and Done both submit. Moving focus to the icon takes it away from the
                // input. Returning false leaves the editor's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    doSearch(searchInput.getText().toString());
                    searchIcon.requestFocus();
                }
                return false;
            }
        });

        tipsView.setSearchTipsListener(new SearchEngineTipsView.TipsListener() {
            @Override
            public void onTipSelected(String keyword) {
                doSearch(keyword);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch(searchInput.getText().toString());
            }
        });

        // A touch-down that reaches the root restores the logo and navigation, clearing tips and
        // the keyboard. Returning false lets the touch continue to other handlers.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showSearchPanel();
                }
                return false;
            }
        });

        navView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchEngineNav nav = navView.getNav(position);
                // getNav may give null for a position. Entries without a URL are ignored, and the
                // page stays open.
                if (nav == null || TextUtils.isEmpty(nav.url)) {
                    return;
                }

                UrlLauncher.open(getSafeActivity(), nav.url, false);
                popPage();
            }
        });

        rootView2 = view;
        return view;
    }

    /**
     * Does nothing without page arguments or without KEY_PATH. The "title" argument sets the
     * title, and KEY_URL with that title is recorded in history. The config is then loaded in the
     * background, and the back button is shown even when loading fails.
     */
    public void resolveTitle() {
        final Bundle bundle = getSavedArgs();
        if (bundle == null) {
            return;
        }

        final String path = bundle.getString("KEY_PATH");
        if (path == null) {
            return;
        }

        String title = bundle.getString("title");
        if (title != null) {
            setTitleText(title);
        }

        addNavigationItem(bundle.getString("KEY_URL"), title);

        setActionBarAnimated(true, 100L);

        TaskRunner.execute(requestManager, new Task() {
            @Override
            public Object doInBackground() {
                // The field is set in the background, and the main thread reads it in
                // onResult.
                config = SearchEngineUtil.loadConfig(path);
                return config;
            }

            @Override
            public void onResult(Object result) {
                setGoBackVisible(true);
                if (result == null) {
                    return;
                }

                // result is the same object that was just assigned to config, so applying config
                // applies what was loaded.
                applyConfig(config);

                // The right button appears only when the config has a website. Its click checks
                // config again because the field may be replaced before the click. Falling back to
                // config.name for the title also happens only inside this branch, so a config
                // without a website never sets its name as the title.
                if (config != null && !TextUtils.isEmpty(config.website)) {
                    setRightButton(R.string.kh, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (config != null && !TextUtils.isEmpty(config.website)) {
                                UrlLauncher.open(getSafeActivity(), config.website, false);
                                popPage();
                            }
                        }
                    });

                    if (TextUtils.isEmpty(title) && config.name != null) {
                        setTitleText(config.name);
                    }
                }
            }
        });
    }

    /**
     * Loads the local page that evaluates tipsJs and registers tipsHandler. When a config was
     * already supplied through applyConfig, it is applied directly and resolveTitle is skipped, so
     * the page arguments are not read.
     */
    @Override
    public void onContentReady() {
        jsWebView.loadUrl("file:///android_asset/JsWebSearchEngien.html");
        jsWebView.addHandler(tipsHandler);
        if (config != null) {
            applyConfig(config);
            return;
        }
        resolveTitle();
    }

    @Override
    public void onDestroy() {
        jsWebView.removeHandler(tipsHandler);
        super.onDestroy();
    }

    /**
     * A null or empty list hides both the tips list and its container. Otherwise both are shown
     * and the logo and navigation are hidden so the tips take their place; showSearchPanel
     * reverses this.
     */
    private void showTips(String[] tips) {
        if (tips == null || tips.length == 0) {
            tipsView.setVisibility(View.GONE);
            tipsContainer.setVisibility(View.GONE);
            return;
        }

        tipsView.setVisibility(View.VISIBLE);
        tipsContainer.setVisibility(View.VISIBLE);
        tipsView.setData(tips);
        hideSearchPanel();
    }

    /**
     * Begins with showTips(null), so tips are hidden before the logo and navigation return.
     * Focusing the icon takes focus from the input, which stops further tip fetches.
     */
    private void showSearchPanel() {
        showTips(null);
        searchIcon.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager)
                getSafeActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchIcon.requestFocus();
        navView.setVisibility(View.VISIBLE);
    }

    private void hideSearchPanel() {
        searchIcon.setVisibility(View.GONE);
        navView.setVisibility(View.GONE);
    }
}
