package com.brivenia.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brivenia.common.net.CloudUserAppService;
import com.brivenia.common.net.WebSocketCallBack;

import info.sep.common.netty.client.WebSocketClient;
import info.sep.common.netty.rpc.RpcCommonMsg;
import info.sep.common.netty.rpc.RpcSingleton;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement backend, started once per test JVM on free
 * local ports that the zos.* settings point the app at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ACCOUNT = "brivenia";
    protected static final String PASSWORD = "hr123456";
    /**
     * Not final: a test may stop the backend and replace it with a new instance on the same ports.
     */
    protected static Backend backend;

    static {
        try {
            // Port 0 picks free ports. The static block runs once per JVM for all subclasses, and
            // the actual ports are read back below.
            backend = Backend.start(0, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Set in the static initializer, so they are in place before any test starts the app.
        System.setProperty("zos.host", "127.0.0.1");
        System.setProperty("zos.port", String.valueOf(backend.getTcpPort()));
        System.setProperty("zos.ws.url", "ws://127.0.0.1:" + backend.getWsPort() + "/websocket");
    }

    /** Runs the main looper until the condition holds, as the network answers arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        // 20 s of wall time. Each pass lasts at least 20 ms, so there are at most about 1000
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            tick();
        }
    }

    /** Lets 20 ms pass, on the main looper's clock and for the network threads alike. */
    protected static void tick() {
        // Both are needed. idleFor only advances Robolectric's paused clock, and the real sleep
        // gives socket threads time to deliver.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the app to start an activity, checks its class and starts it. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Waits for the app to start an activity and checks its class, without starting it. */
    protected static Intent started(Class<? extends Activity> type) {
        Intent[] intent = new Intent[1];
        // The array lets the lambda keep the intent it popped. A second read would miss it,
        // because reading removes it.
        waitFor(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    /**
     * The WebSocket as MainActivity starts it (unless it is up, or it comes up from a connect under
     * way), tied to this login by a tokenAuth whose answer is awaited, so the pushes reach it.
     */
    protected static void connectPushes() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        WebSocketClient ws = RpcSingleton.msg.getWebSocketClient();
        // Up to 150 ticks (about 3 s) while a connect is already under way, so a second connect is
        // not started on top of it.
        for (int i = 0; i < 150 && ws.getWebSocketClientState() == WebSocketClient.WebSocketClientState.Connect; i++) tick();
        if (ws.getWebSocketClientState() != WebSocketClient.WebSocketClientState.HandshakeComplete) {
            // On its own thread, so the main looper keeps ticking while the connection is made.
            new Thread(app::initWebSocketClient).start();
        }
        waitFor(() -> ws.getWebSocketClientState() == WebSocketClient.WebSocketClientState.HandshakeComplete);
        boolean[] tied = {false};
        // Only success sets the flag. An error or system answer leaves it false, and the wait
        // below times out.
        CloudUserAppService.getInstance().tokenAuth(app, MyApplication.getmToken(), new WebSocketCallBack<RpcCommonMsg.CommonResult>() {
            public void callBack(RpcCommonMsg.CommonResult result) {
                tied[0] = true;
            }

            public void callBackError(String msg) {
            }

            public void callSystem(String msg) {
            }
        });
        waitFor(() -> tied[0]);
    }


    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
