/*
 * Login page that validates an email and password, sends them to the account service and, on
 * success, stores the returned account and session. onContentReady loads the avatar, prefills the
 * last used email and wires up the button. The click handler checks input in order (email format,
 * non-empty password, at least six characters) before any network call, and the password is hashed
 * locally before it is sent. A successful result saves the account, syncs bookmarks in the
 * background, publishes EVENT_LOGINED after that sync and closes the page; any failure shows a
 * toast and keeps the page open.
 */
package com.z28j.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.gson.model.UrlConfig;
import com.z28j.helper.UrlConfigHolder;
import com.pelmebex.config.util.Md5Utils;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountService;
import com.z28j.rpc.account.UserAccount;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginFragment extends PageFragment {

    private ImageView avatarView;

    private EditText emailInput;

    private EditText passwordInput;

    private TextView loginButton;

    @Override
    protected String getPageName() {
        return "LoginFragment";
    }

    private boolean isValidEmail(String email) {
        if (StringUtil.isEmpty(email)) {
            return false;
        }
        String regex = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.l,
                container, false);

        setTitleId(R.string.e);

        avatarView = (ImageView) findViewIn(rootView, R.id.bc);
        loginButton = (TextView) findViewIn(rootView, R.id.bd);

        emailInput = (EditText) findViewIn(rootView, R.id.ba);

        passwordInput = (EditText) findViewIn(rootView, R.id.bb);

        loginButton.setTextColor(ThemeManager.getColors().secondaryColor);
        return rootView;
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        setRootColor(colors.surfaceColor);
        // In night mode the inputs and the button get separate background resources; in day mode
        // all three share one color resource.
        if (ThemeManager.isNightMode()) {
            emailInput.setBackgroundResource(R.color.ag);
            passwordInput.setBackgroundResource(R.color.ag);
            loginButton.setBackgroundResource(R.drawable.i);
        } else {
            emailInput.setBackgroundResource(R.color.b5);
            passwordInput.setBackgroundResource(R.color.b5);
            loginButton.setBackgroundResource(R.color.b5);
        }
        emailInput.setTextColor(colors.dividerColor);
        emailInput.setHintTextColor(colors.shadowColor);
        passwordInput.setTextColor(colors.dividerColor);
        passwordInput.setHintTextColor(colors.shadowColor);
        loginButton.setTextColor(colors.secondaryColor);
    }

    private String encryptPassword(String password) {
        // Wraps the password twice between ampersands before hashing: "abc123" becomes
        // "&abc123&abc123&", and the MD5 of that string is what the login call receives.
        return Md5Utils.md5String(String.format("&%s&%s&", password, password));
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig != null && !TextUtils.isEmpty(urlConfig.about_icon_url)) {
            ImageUtil.displayImage(urlConfig.about_icon_url, avatarView, ImageUtil.fullOptions);
        }

        UserAccount account = AccountManager.getInstance().getAccount();
        // Prefills the email from the last account; logout keeps that account, so a signed-out
        // user sees their previous address.
        if (account != null && account.getEmail() != null) {
            emailInput.setText(account.getEmail());
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so a password of only spaces counts as empty, and
                // surrounding spaces do not count toward the six-character minimum.
                String email = emailInput.getText().toString().trim();
                if (!isValidEmail(email)) {
                    ToastUtils.showToastRes(R.string.f);
                    return;
                }

                final String password = passwordInput.getText().toString().trim();
                if (StringUtil.isEmpty(password)) {
                    ToastUtils.showToastRes(R.string.ec);
                    return;
                }

                if (password.length() < 6) {
                    ToastUtils.showToastRes(R.string.ed);
                    return;
                }

                // This is set just before the request. setGoBackVisible(true) is called on the
                // success, error and result paths, so go-back visibility is restored however the
                // call ends.
                setActionBarAnimated(true, 100L);
                RpcManager.accountService.loginOrRegisterAsync(email, encryptPassword(password),
                        new AccountService.LoginCallback() {
                            @Override
                            protected void onSuccess() {
                                super.onSuccess();
                                setGoBackVisible(true);
                            }

                            @Override
                            protected void onError(int errorCode, String msg) {
                                super.onError(errorCode, msg);
                                setGoBackVisible(true);
                            }

                            @Override
                            public void onResult(AccountService.LoginResult result) {
                                if (result != null) {
                                    // Any non-zero code is a failure. Codes 1 and 4 get their own
                                    // messages, with 4 reusing the invalid-email text, and every
                                    // other code falls back to R.string.fu.
                                    if (result.getResultCode() != 0) {
                                        int errorResId = R.string.fu;
                                        if (result.getResultCode() == 1) {
                                            errorResId = R.string.eb;
                                        } else if (result.getResultCode() == 4) {
                                            errorResId = R.string.f;
                                        }
                                        ToastUtils.showToastRes(errorResId);
                                    } else {
                                        UserAccount account = result.getUserInfo();
                                        if (account != null) {
                                            // The account is saved before the sync task starts, so
                                            // the new session and Prefs key suffix are in place
                                            // when syncIfChanged runs.
                                            AccountManager.getInstance().saveAccount(
                                                    result.getUserInfo(), result.getSessionKey());
                                            
                                            TaskRunner.execute(new Task() {

                                                @Override
                                                public Object doInBackground() {
                                                    BookmarkManager.getInstance().syncIfChanged();
                                                    return null;
                                                }

                                                @Override
                                                public void onResult(Object result) {
                                                    super.onResult(result);
                                                    // Published from the task's onResult after
                                                    // doInBackground returns, so listeners hear of the
                                                    // login only once the bookmark sync has finished.
                                                    EventBus.getInstance().publish("EVENT_LOGINED");
                                                }
                                            });
                                            com.c.a.b.c(String.valueOf(account.getId()));
                                            Prefs.putBoolean("MobclickAgentProfileSeted", true);
                                            // The page closes right away; the sync and the event
                                            // still run after it is gone.
                                            popPage();
                                        } else if (!TextUtils.isEmpty(result.getResultTips())) {
                                            ToastUtils.showToast(result.getResultTips());
                                        } else {
                                            ToastUtils.showToastRes(R.string.gs);
                                        }
                                    }
                                } else {
                                    ToastUtils.showToastRes(R.string.gs);
                                }
                                // Runs on every onResult path, including the ones that only show
                                // an error toast.
                                setGoBackVisible(true);
                            }
                        });
            }
        });
    }

}
