/*
 * Robolectric test base for the SDK's public TKAPI. Before each test it clears the static instance
 * field of every SDK singleton by reflection, resets ShadowKernelInterface and the PayTask answer,
 * and registers a callback that records each connect event and message as text in heard. Helpers
 * run the main looper so queued answers reach heard, then check them one at a time. start and
 * loginNewUser bring the SDK to a connected or logged-in state.
 */
package cn.jj.jjgamesdk;

import android.app.Application;
import android.os.Looper;

import cn.jj.jjgamesdk.api.TKAPIManager;
import cn.jj.jjgamesdk.api.TKAPIPayManager;
import cn.jj.sdkcomcore.JJCoreManager;
import cn.jj.sdkcomcore.JJCoreWebCookieManager;
import cn.jj.sdkcomcore.pay.PayManager;
import cn.jj.sdkcomcore.pay.wxpay.WxApiHolder;
import cn.jj.sdkcomcore.store.UserInfoProvider;
import cn.jj.sdkcomcore.tencent.QQLoginManager;
import cn.jj.sdkcomcore.tencent.WXLoginManager;
import cn.jj.stubs.ShadowKernelInterface;

import com.alipay.sdk.app.PayTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game as the tests play it: TKAPI with a callback that records what it hears. Static singletons
 * and the kernel stand-in's state outlive a test, so each test starts from none.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Application app;
    protected TKAPI api;
    protected final List<String> heard = new ArrayList<String>();

    /**
     * Forgets every static singleton, as a new process of the game would; the kernel stand-in
     * and the stored files stay.
     */
    protected void newProcess() throws Exception {
        // Every listed class must declare a static field named instance, or getDeclaredField
        // throws and the test fails. A singleton left out of this list would carry its state from
        // one test to the next.
        for (Class<?> type : new Class<?>[] { TKAPI.class, TKAPIManager.class, TKAPIPayManager.class, JJCoreManager.class,
                JJCoreWebCookieManager.class, UserInfoProvider.class, PayManager.class, WxApiHolder.class,
                WXLoginManager.class, QQLoginManager.class }) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            // The target is null because the field is static.
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        api = TKAPI.getInstance(app);
    }

    @Before
    public void setUpGame() throws Exception {
        // newProcess runs first so that api exists before the callback is set on it.
        newProcess();
        ShadowKernelInterface.reset();
        // Every test starts with answerPaid(false); a test that needs a different answer sets it
        // itself.
        PayTask.answerPaid(false);
        api.setITKAPICallback(new ITKAPICallback() {
            @Override
            public void onConnectSuccess() {
                heard.add("connected");
            }

            @Override
            public void onConnectFailed() {
                heard.add("connect failed");
            }

            @Override
            public void onDisconnect() {
                heard.add("disconnected");
            }

            @Override
            public void onMsgResp(int type, int code, String body) {
                // Messages are recorded as "type/code body", for example "4/0 {...}" for a login
                // answer; lastHeard and body rely on this form.
                heard.add(type + "/" + code + " " + body);
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one answer the game heard since the last call, as "type/code body". */
    protected String lastHeard() {
        idle();
        // Exactly one answer must be pending; when the count differs, the failure message lists
        // everything heard.
        assertEquals(heard.toString(), 1, heard.size());
        return heard.remove(0);
    }

    /** Waits for an answer that a background thread brings, and returns it. */
    protected String awaitHeard() throws InterruptedException {
        // Up to 100 rounds of a 50 ms real sleep plus 600 ms of looper time, which is about 5 s of
        // real waiting before lastHeard fails.
        for (int i = 0; i < 100 && heard.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return lastHeard();
    }

    /** Starts and connects the SDK, and forgets the connect answer. */
    protected void start() {
        assertEquals(0, api.init(1001));
        idle();
        // The connect event is dropped so the next lastHeard sees only the test's own answer.
        heard.clear();
    }

    /** The body of an answer heard as "type/code body". */
    protected static String body(String answer) {
        // Returns everything after the first space. With no space, indexOf gives -1 and the whole
        // string comes back.
        return answer.substring(answer.indexOf(' ') + 1);
    }

    /** Starts if need be and logs in a new formal user by phone number; returns the login answer's body. */
    protected String loginNewUser(String phone) {
        if (!api.isOpen()) {
            start();
        }
        assertEquals(0, api.register(phone, "secret1", "", "1234"));
        // The register answer is drained so that lastHeard sees only the login answer.
        idle();
        heard.clear();
        assertEquals(0, api.loginWithLoginName(phone, "secret1", ""));
        return body(lastHeard());
    }
}
