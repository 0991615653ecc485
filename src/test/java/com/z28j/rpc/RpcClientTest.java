/*
 * Runs the RPC client against a local RPC server whose address comes from the served config: setUp
 * loads the config, then initialises RpcManager. Callbacks put asynchronous answers into one
 * shared list, and awaitAnswer takes them out in arrival order. The test logs in, swaps the
 * session for one the server will not accept, and checks that the next call fails and the account
 * is logged out.
 */
package com.z28j.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.pelmebex.config.ConfigManager;
import com.pelmebex.config.ConfigManagerTest;
import com.z28j.account.AccountManager;
import com.z28j.mango.util.AppState;
import com.z28j.rpc.account.AccountService;
import com.z28j.rpc.session.SessionManager;
import com.z28j.rpc.sync.callback.CloudDeleteByPathCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.ConfigServer;
import standin.RpcServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RpcClientTest {
    private StandInServer server;
    /**
     * Filled by the callbacks and emptied by awaitAnswer. It holds both login results and integer
     * rpc ids.
     */
    private final List<Object> answers = new ArrayList<>();

    /** RpcManager.init reaches the stand-in at the rpc_host/rpc_port of the config stand-in. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "Test", "key");
        server = new StandInServer();
        // Serves the config folder at stubs/config, read relative to the working directory.
        new ConfigServer(new File("stubs/config")).register(server);
        server.addHost(RpcServer.HOST, new RpcServer());
        // From here on, app traffic goes to the registered hosts.
        server.useAsProxy();
        ConfigManager.getInstance().init(Files.createTempDirectory("config").toString(), false);
        ConfigManagerTest.loadConfig();
        // Must follow loadConfig, so the rpc settings are already loaded.
        RpcManager.init();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountService.LoginResult login(String email, String password) {
        RpcManager.accountService.loginOrRegisterAsync(email, password, new AccountService.LoginCallback() {
            @Override
            public void onResult(AccountService.LoginResult result) {
                answers.add(result);
            }
        });
        return (AccountService.LoginResult) awaitAnswer();
    }

    /**
     * Waits at most 500 rounds of 10 ms, about five seconds, running main-looper tasks each round.
     * If nothing has arrived by then, remove(0) throws IndexOutOfBoundsException and the test
     * fails.
     */
    private Object awaitAnswer() {
        for (int i = 0; i < 500 && answers.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return answers.remove(0);
    }

    private CloudDeleteByPathCallback deleteCallback() {
        return new CloudDeleteByPathCallback() {
            @Override
            public void onDeleted(int rpcId) {
                answers.add(rpcId);
            }
        };
    }

    /** A call with a stale session answers -1 and logs out. */
    @Test
    public void aStaleSessionLogsOut() throws Exception {
        AccountService.LoginResult result = login("a@b.com", "pw-md5");
        AccountManager.getInstance().saveAccount(result.getUserInfo(), result.getSessionKey());
        // Keeps the logged-in user id but replaces the session key with "stale", so the server
        // rejects the next call.
        SessionManager.getInstance().setSession(AccountManager.getInstance().getUserId(), "stale");
        RpcManager.syncService.deletePath("b", deleteCallback());
        // -1 is the rpcId handed to onDeleted for the rejected call.
        assertEquals(-1, awaitAnswer());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }
}
