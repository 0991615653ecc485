/*
 * Runs LoginFragment and AccountFragment against services served by a StandInServer. A good login
 * closes the login page and the account page's log out row logs out. Bad input is refused with a
 * toast before any RPC, and a wrong password shows the server's error. startServices,
 * openDatabases and waitFor are public static so the bookmark tests reuse the same setup and
 * polling. Each test builds a fresh Host whose stack starts with RootPage, so a stack size of 1
 * means every pushed page has closed again.
 */
package com.z28j.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.config.ConfigManager;
import com.pelmebex.config.ConfigManagerTest;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.history.HistoryManager;
import com.z28j.helper.DbManagerTest;
import com.z28j.mango.util.AppState;
import com.z28j.rpc.RpcManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ConfigServer;
import standin.RpcServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginFragmentTest {
    private StandInServer server;
    /**
     * Counts every exchange the RPC host handler receives; badInputIsRefusedBeforeAnyCall expects
     * it to stay at zero.
     */
    private final AtomicInteger rpcCalls = new AtomicInteger();
    private Host host;

    /**
     * A FrameActivity whose starting page is RootPage, a blank view, which gives the page-stack
     * size of 1 that the tests compare against.
     */
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new RootPage();
        }
    }

    public static class RootPage extends PageFragment {
        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new View(inflater.getContext());
        }

        @Override
        protected String getPageName() {
            return "Root";
        }
    }

    /**
     * Fresh databases, logged out, and the RPC services pointed (through the config stand-in's
     * rpc_host) at an account and sync stand-in that counts the calls it gets.
     */
    public static StandInServer startServices(final AtomicInteger rpcCalls) throws Exception {
        // Databases are reset before anything else, so the managers touched later start empty.
        openDatabases();
        StandInServer server = new StandInServer();
        new ConfigServer(new File("stubs/config")).register(server);
        final RpcServer rpc = new RpcServer();
        server.addHost(RpcServer.HOST, exchange -> {
            // The count is taken before the exchange is handed on, so every call is counted
            // whether or not handling succeeds.
            rpcCalls.incrementAndGet();
            rpc.handle(exchange);
        });
        server.useAsProxy();
        ConfigManager.getInstance().init(Files.createTempDirectory("config").toString(), false);
        ConfigManagerTest.loadConfig();
        // Comes after the config is loaded because the RPC services are pointed through its
        // rpc_host.
        RpcManager.init();
        // Each test starts logged out even if an earlier test left an account saved.
        AccountManager.getInstance().logout();
        return server;
    }

    /** Opens the databases afresh, with no manager holding data of an earlier test. */
    public static void openDatabases() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "Test", "key");
        DbManagerTest.restart();
        BookmarkManager.instance = null;
        HistoryManager.instance = null;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks the condition first. While it is false, it fails once 10 seconds have passed,
        // otherwise idles the main looper so posted callbacks run, then sleeps 10 ms before
        // checking again.
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = startServices(rpcCalls);
        host = Robolectric.buildActivity(Host.class).setup().get();
        // The host is handed to AppState here, and tearDown clears it again so no later test is
        // left holding this activity.
        AppState.setActivity(host);
    }

    @After
    public void tearDown() {
        AppState.setActivity(null);
        server.stop();
    }

    /**
     * Pushes a new LoginFragment, idles so its view exists, fills the email and password fields
     * and taps submit. The fragment is returned so a caller can check whether it is still on the
     * stack.
     */
    private LoginFragment submit(String email, String password) throws Exception {
        LoginFragment login = new LoginFragment();
        host.pushPage(login);
        ShadowLooper.idleMainLooper();
        ((EditText) login.getView().findViewById(R.id.ba)).setText(email);
        ((EditText) login.getView().findViewById(R.id.bb)).setText(password);
        login.getView().findViewById(R.id.bd).performClick();
        return login;
    }

    private void expectToast(int stringRes) throws Exception {
        final String text = host.getString(stringRes);
        // Polls until the latest toast shows this string, failing after waitFor's 10 seconds.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A login shows the account page with the email; its logout item logs out. */
    @Test
    public void loginShowsTheAccountPageAndLogoutLogsOut() throws Exception {
        submit("reader@mail.example", "secret1");
        // A stack size of 1 means the login page closed itself after success, leaving RootPage.
        waitFor(() -> AccountManager.getInstance().isLoggedIn() && host.getPageStack().size() == 1);

        AccountFragment account = new AccountFragment();
        host.pushPage(account);
        ShadowLooper.idleMainLooper();
        assertEquals("reader@mail.example", ((TextView) account.getView().findViewById(R.id.dx)).getText().toString());

        // The first ListView found depth first in the page's views holds the menu rows.
        ListView list = findList(account.getView());
        // Rows after the header: blank, auto-sync, tips, blank, log out.
        list.getAdapter().getView(5, null, list).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The log out row also closes the account page.
        assertEquals(1, host.getPageStack().size());
    }

    /** An invalid email, an empty password or one under six characters never reaches the server. */
    @Test
    public void badInputIsRefusedBeforeAnyCall() throws Exception {
        // Each bad submit pushes another LoginFragment; the toast is the only result checked for
        // each case.
        submit("reader.mail.example", "secret1");
        expectToast(R.string.f);
        submit("reader@mail.example", "");
        expectToast(R.string.ec);
        submit("reader@mail.example", "five5");
        expectToast(R.string.ed);
        assertEquals(0, rpcCalls.get());
    }

    /** A known email with another password shows the error the server answers and stays logged out. */
    @Test
    public void wrongPasswordShowsTheServerError() throws Exception {
        // Logging in once with secret1 makes this email known to the server, so the second attempt
        // is a known email with a wrong password.
        submit("reader@mail.example", "secret1");
        waitFor(() -> AccountManager.getInstance().isLoggedIn());
        AccountManager.getInstance().logout();

        LoginFragment login = submit("reader@mail.example", "secret2");
        expectToast(R.string.eb);
        assertFalse(AccountManager.getInstance().isLoggedIn());
        // The failed login page stays on the stack instead of closing.
        assertTrue(host.getPageStack().contains(login));
    }

    /**
     * Returns the view itself if it is a ListView, otherwise the first ListView found depth first
     * among its descendants, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
