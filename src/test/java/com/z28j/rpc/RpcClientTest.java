package com.z28j.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.z28j.rpc.account.AccountService;
import com.z28j.rpc.listener.RpcErrorListener;
import com.z28j.rpc.listener.RpcListener;
import com.z28j.rpc.proxy.RpcHttpProxy;
import com.z28j.rpc.serializer.DefaultRpcSerializer;
import com.z28j.rpc.session.SessionManager;
import com.z28j.rpc.sync.CloudBookmark;
import com.z28j.rpc.sync.SyncService;
import com.z28j.rpc.sync.callback.CloudDeleteByPathCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import standin.RpcServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RpcClientTest {
    private RpcServer server;
    private AccountService accountService;
    private SyncService syncService;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new RpcServer();
        RpcErrorListener errorListener = new RpcErrorListener() {
            @Override
            public void onError(int code, String message) throws CloudException {
                throw new CloudException(code, message);
            }
        };
        RpcListener listener = new RpcListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String message) {
                answers.add(code + " " + message);
            }
        };
        RpcHttpProxy proxy = new RpcHttpProxy("127.0.0.1", server.start(0), errorListener);
        accountService = new AccountService(new DefaultRpcSerializer(), proxy, new RpcAsyncRunner(), listener);
        syncService = new SyncService(new DefaultRpcSerializer(), proxy, new RpcAsyncRunner(), listener);
        SessionManager.getInstance().setSession(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private AccountService.LoginResult login(String email, String password) {
        accountService.loginOrRegisterAsync(email, password, new AccountService.LoginCallback() {
            @Override
            public void onResult(AccountService.LoginResult result) {
                answers.add(result);
            }
        });
        return (AccountService.LoginResult) awaitAnswer();
    }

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

    /** J19: a new email registers, and logging in again gives the same user and a session key. */
    @Test
    public void loginReturnsUserAndSessionKey() {
        long id = login("a@b.com", "pw-md5").getUserInfo().getId();
        AccountService.LoginResult result = login("a@b.com", "pw-md5");
        assertEquals(0, result.getResultCode());
        assertEquals(id, result.getUserInfo().getId());
        assertEquals("a@b.com", result.getUserInfo().getEmail());
        assertNotNull(result.getSessionKey());
    }

    /** A known email with another password gets the server's error result and no session. */
    @Test
    public void wrongPasswordGivesServerError() {
        login("a@b.com", "pw-md5");
        AccountService.LoginResult result = login("a@b.com", "other");
        assertEquals(1, result.getResultCode());
        assertEquals("wrong password", result.getResultTips());
        assertNull(result.getSessionKey());
    }

    /** A cloud delete by path removes that folder's bookmarks only; a call without a session is refused. */
    @Test
    public void deletePathRemovesOnlyThatFolder() throws Exception {
        AccountService.LoginResult result = login("a@b.com", "pw-md5");
        SessionManager.getInstance().setSession(String.valueOf(result.getUserInfo().getId()), result.getSessionKey());
        syncService.addBookmarkSync("http://a1/", "a1", "a");
        syncService.addBookmarkSync("http://a2/", "a2", "a");
        syncService.addBookmarkSync("http://b1/", "b1", "b");
        syncService.addBookmarkSync("http://top/", "top", null);

        syncService.deletePath("a", new CloudDeleteByPathCallback() {
            @Override
            public void onDeleted(int rpcId) {
                answers.add(rpcId);
            }
        });
        assertEquals(0, awaitAnswer());
        CloudBookmark[] left = syncService.fetchBookmarks();
        assertEquals(2, left.length);
        assertEquals("b", left[0].getPath());
        assertEquals("http://top/", left[1].getUrl());

        SessionManager.getInstance().setSession(null, null);
        syncService.deletePath("b", new CloudDeleteByPathCallback() {
            @Override
            public void onDeleted(int rpcId) {
                answers.add(rpcId);
            }
        });
        assertEquals("401 session expired", awaitAnswer());
    }
}
