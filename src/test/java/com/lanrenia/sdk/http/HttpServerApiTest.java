package com.lanrenia.sdk.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanrenia.example.ExampleApplication;
import com.lanrenia.example.ExampleGameActivity;
import com.lanrenia.example.SdkDriver;
import com.lanrenia.sdk.api.bean.LoginResult;
import com.lanrenia.sdk.data.SessionManager;
import com.lanrenia.sdk.http.legacy.AsyncHttpGet;
import com.lanrenia.sdk.http.legacy.HttpCallback;
import com.lanrenia.sdk.http.listener.ResponseListener;
import com.lanrenia.sdk.http.listener.ServerApi;
import com.lanrenia.sdk.net.bean.CoinBean;
import com.lanrenia.sdk.net.bean.LoginNetResult;
import com.lanrenia.sdk.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

/**
 * ServerApi requests, signed and encrypted by HttpManager, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class HttpServerApiTest {

    private StandInServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = SdkDriver.startServer();
        // Clears the shared session so that a login from an earlier test does not carry over.
        SessionManager.getInstance().setLoggedIn(false);
        // The game's SDK7477.init stores the app id and key the requests are signed with.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one ServerApi call and returns {data, error message} as the listener got them. */
    private static <T> Object[] call(Consumer<ResponseListener<T>> request) {
        // Arrays hold the listener's results because a lambda or anonymous class can only write
        // through a captured final reference.
        final Object[] result = new Object[2];
        final boolean[] done = new boolean[1];
        request.accept(new ResponseListener<T>() {
            @Override
            public void onSuccess(T data) {
                result[0] = data;
                // Either callback sets done, so a request that answers once, by either path, ends
                // the wait.
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
                done[0] = true;
            }
        });
        // Waits up to 10 s; a request that never answers fails the test instead of hanging it.
        assertTrue("no answer", SdkDriver.waitFor(() -> done[0], 10000));
        return result;
    }

    @Test
    public void registeredAccountLogsInThroughEncryptedRequests() {
        ServerApi api = ServerApi.getInstance();
        // The typed lambda fixes T, so the cast below matches what registerAccount delivers.
        Object[] registered = call((ResponseListener<LoginResult> l) ->
                api.registerAccount(game, "httpplayer1", "pass123456", "", "", l));
        assertNull(registered[1]);
        LoginResult account = (LoginResult) registered[0];
        assertEquals("httpplayer1", account.getUsername());

        Object[] loggedIn = call((ResponseListener<LoginNetResult> l) -> api.accountLogin(game, "httpplayer1", "pass123456", l));
        assertNull(loggedIn[1]);
        assertEquals(account.getUid(), ((LoginNetResult) loggedIn[0]).getUid());
        assertEquals(server.userInfo("httpplayer1").get("uid"), account.getUid());
    }

    @Test
    public void refusedPasswordReachesOnErrorWithTheServersMessage() {
        ServerApi api = ServerApi.getInstance();
        call((ResponseListener<LoginResult> l) -> api.registerAccount(game, "httpplayer2", "pass123456", "", "", l));
        Object[] refused = call((ResponseListener<LoginNetResult> l) -> api.accountLogin(game, "httpplayer2", "wrong99999", l));
        assertNull(refused[0]);
        // The server's refusal text is passed through unchanged as the error message.
        assertEquals("密码错误", refused[1]);
    }

    @Test
    public void bodyThatBreaksOffReachesOnError() throws Exception {
        // a server whose answer stops in the middle of its body
        try (ServerSocket broken = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                // Takes one connection per request. When the server socket closes at the end of
                // the try, accept throws and the thread returns.
                while (true) {
                    try (Socket socket = broken.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                        // Reads request lines up to the blank line that ends the headers, leaving
                        // any body unread.
                        while (!in.readLine().isEmpty()) {
                            // the request's headers
                        }
                        // The chunk header announces 0x10, that is 16 bytes, but only the 3 bytes
                        // "abc" follow before the socket is closed, so the body breaks off.
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n10\r\nabc".getBytes(StandardCharsets.ISO_8859_1));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            // A daemon thread does not keep the JVM alive if it is still blocked in accept.
            answering.setDaemon(true);
            answering.start();
            // The earlier value is kept so the finally block can restore it for later tests.
            String standIn = System.getProperty("sdk7477.server");
            System.setProperty("sdk7477.server", "http://127.0.0.1:" + broken.getLocalPort());
            try {
                // A byte download whose body breaks off must end in onError with no data.
                Object[] download = call((ResponseListener<byte[]> l) -> ServerApi.getInstance().downloadBytes("https://img.example/qrcode.png", l));
                assertNull(download[0]);
                assertNotNull(download[1]);
                // The legacy AsyncHttpGet path, adapted to a ResponseListener so call can wait on
                // it; the Throwable becomes the message through String.valueOf.
                Object[] get = call((ResponseListener<Object> l) -> AsyncHttpGet.getAsync("https://tg.example/pay_log_fix", new HashMap<>(), new HttpCallback() {
                    @Override
                    public void onSuccess(String url, Object result) {
                        l.onSuccess(result);
                    }

                    @Override
                    public void onError(String url, Throwable t) {
                        l.onError(String.valueOf(t));
                    }
                }));
                assertNull(get[0]);
                assertNotNull(get[1]);
            } finally {
                System.setProperty("sdk7477.server", standIn);
            }
        }
    }

    @Test
    public void listReplyParsesIntoBeans() {
        Object[] reply = call((ResponseListener<List<CoinBean>> l) -> ServerApi.getInstance().getCoinList(game, l));
        @SuppressWarnings("unchecked")
        List<CoinBean> coins = (List<CoinBean>) reply[0];
        assertEquals(4, coins.size());
        assertEquals("6手游币", coins.get(0).getName());
        assertEquals(6, coins.get(0).getMoney());
        assertEquals("coin_6", coins.get(0).getProduct_id());
    }
}
