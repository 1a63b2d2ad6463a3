/*
 * Checks that init opens and connects the kernel only once, that close followed by open produces a
 * disconnect event and then a connect event, and that test mode marks WeChat logins with TestMode.
 */
package cn.jj.jjgamesdk;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends SdkTestBase {

    @Test
    public void initOpensTheKernelAndConnectEventsReachTheGame() {
        // Before init, open answers 1 and a null callback is refused with 5.
        assertEquals(1, api.open());
        assertEquals(5, api.setITKAPICallback(null));

        assertEquals(0, api.init(1001));
        idle();
        assertEquals(Arrays.asList("connected"), heard);
        assertTrue(api.isOpen());
        assertEquals(0, api.open());
        // A second init on an open SDK answers 1 and produces no second connect event.
        assertEquals(1, api.init(1001));

        api.close();
        idle();
        assertFalse(api.isOpen());
        assertEquals(0, api.open());
        idle();
        assertEquals(Arrays.asList("connected", "disconnected", "connected"), heard);
    }

    @Test
    public void testModeMarksWeChatLoginsForTheTestServer() {
        // Test mode is switched on before start, so it is already set for the login that follows.
        api.openTestMode();
        start();
        assertEquals(0, api.loginWithWeChat("wx-code", 1));
        // The WeChat login answer must carry "TestMode":1.
        assertTrue(lastHeard().contains("\"TestMode\":1"));
    }
}
