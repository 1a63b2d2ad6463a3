/*
 * Checks, through the SDK API, three things. First, the order in which calls are refused: 3 with
 * no network, 6 with no login and 5 for bad input. Second, how kernel return codes and
 * notifications turn into what the game hears, and how JJCoreEventListener picks a callback method
 * from an event's JSON. Third, which request type a shared answer carries. start() or loginNewUser
 * prepare the api, and idle() lets queued work run. heard and lastHeard() give the game's answers
 * as "type/code body" strings, checked right after the call that caused them.
 */
package cn.jj.jjgamesdk.api;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.jj.jjgamesdk.SdkTestBase;
import cn.jj.sdkcomcore.JJCoreCallback;
import cn.jj.sdkcomcore.JJCoreEventListener;
import cn.jj.www.jjopenplatformkernel.KernelNotify;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoreRulesTest extends SdkTestBase {

    /**
     * Clearing the active network info through Robolectric's shadow makes the SDK see no
     * connection, and nothing turns it back on, so every later call in the same test runs offline.
     */
    private void networkOff() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void coreChecksNetworkLoginAndInputInItsOrder() {
        // start() alone leaves no user logged in, so with the network up each refusal below shows
        // which check ran first: a bad input answered with 5 was checked before login, and a valid
        // one stops at login with 6.
        start();
        // network, then login, then input
        assertEquals(6, api.upgradeGuestAccount("13800000031", "secret1", "", "1234"));
        assertEquals(5, api.loginWithLoginName("13800000031", "12345", ""));
        assertEquals(5, api.register("1380000003", "secret1", "", "1234"));
        assertEquals(5, api.isPhoneNumberOccupied("1380000003", true));
        // The number that is refused with 5 when shortened passes the input check here and stops
        // at login with 6.
        assertEquals(6, api.isPhoneNumberOccupied("13800000031", false));
        assertEquals(5, api.queryRealIDFlag(3));
        assertEquals(5, api.getSMSCodeWithPhoneNumber("13800000031", 6));
        // registerForMsg checks input before login; setRealIDInfo login before input
        assertEquals(5, api.registerForMsg(""));
        assertEquals(6, api.setRealIDInfo(1, "id", "name", 9));

        networkOff();
        // Offline, even a guest login, which takes no input, is refused with 3.
        assertEquals(3, api.loginWithGuestAccount());
        assertEquals(3, api.upgradeGuestAccount("13800000031", "secret1", "", "1234"));
        assertEquals(3, api.loginWithWeChat("wx-code", 1));
        assertEquals(3, api.loginWithQQ("qq-openid", 0));
        // modifyFigureID checks login before the network
        assertEquals(6, api.modifyFigureID(1));
        // Offline, queryRealIDFlag(0) still answers 5 rather than 3, so this call checks its input
        // before the network.
        assertEquals(5, api.queryRealIDFlag(0));
    }

    @Test
    public void kernelReturnCodesAreConverted() {
        start();
        // Closing the SDK and letting it settle leaves the kernel with no server, so the calls
        // below reach the kernel and show how its codes are converted.
        api.close();
        idle();
        // kernel 8 (no server) -> 4
        assertEquals(4, api.loginWithGuestAccount());
        // kernel 11 (not logged in) -> 6
        assertEquals(6, api.logout());
        // kernel 1 -> 1
        assertEquals(1, api.removeUserFromRecentList("424242"));
    }

    @Test
    public void registerForMsgNeedsAllItsKeys() {
        loginNewUser("13800000032");
        // A registration JSON with only some of its keys is refused as bad input, as is text that
        // is not JSON; the full six-key registration appears in UserServicesTest.
        assertEquals(5, api.registerForMsg("{\"ShowEnd\":1}"));
        assertEquals(5, api.registerForMsg("not json"));
        // A receipt that names only MsgID, without ReadR, is refused.
        assertEquals(5, api.sendMsgReceipt("{\"MsgID\":\"M1\"}"));
        // deleteMsg takes a JSON array of message ids, so other text is refused.
        assertEquals(5, api.deleteMsg("not an array"));
        // queryMsg answers synchronously; for 4 it returns an empty string, unlike the "[]"
        // returned when a valid query finds nothing.
        assertEquals("", api.queryMsg(4));
    }

    @Test
    public void kernelNotifyMapsSmallErrorCodesAndRoutesByType() {
        start();
        // Events travel from KernelNotify to JJCoreEventListener to TKAPIManager, whose answers
        // land in heard just as API answers do.
        JJCoreEventListener listener = new JJCoreEventListener(app);
        listener.setCallback(TKAPIManager.getInstance(app));
        KernelNotify notify = new KernelNotify();
        notify.setListener(listener);

        // Messages of type 7 reach the game as type 4. Small codes such as 5 and -5 both become
        // 1001, while 1000 passes unchanged. A null body is sent as an empty one.
        notify.notifyMsg(7, 5, "{}".getBytes());
        notify.notifyMsg(7, -5, "{}".getBytes());
        notify.notifyMsg(7, 1000, null);
        // Of the type 3 message and the three connection notices that follow, only one entry
        // reaches heard, the "connect failed" string that ends the expected list.
        notify.notifyMsg(3, 0, "{}".getBytes());
        notify.notifyConnectExceededRetryCount(2);
        notify.notifyConnectExceededRetryCount(1);
        notify.notifyTimeout(2);
        idle();
        assertEquals(Arrays.asList("4/1001 {}", "4/1001 {}", "4/1000 ", "connect failed"), heard);
    }

    @Test
    public void eventListenerRoutesByPayload() {
        final List<String> calls = new ArrayList<String>();
        // A dynamic proxy records every JJCoreCallback call as its method name plus its second
        // argument, or the name alone when the call has no arguments.
        JJCoreCallback recorder = (JJCoreCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JJCoreCallback.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        calls.add(method.getName() + (null == args ? "" : " " + args[1]));
                        return null;
                    }
                });
        JJCoreEventListener listener = new JJCoreEventListener(app);
        // Before a callback is set, events are dropped without throwing.
        listener.onLoginEvent(0, "{}");
        assertTrue(calls.isEmpty());
        listener.setCallback(recorder);

        // SSO events go to onSsoLoginSuccess only with BizSrc 2, and that key is removed from the
        // JSON passed on. Without BizSrc they go to onSsoLoginFailed, and a body that is not JSON
        // calls nothing.
        listener.onSsoLoginEvent(0, "{\"BizSrc\":2,\"UserID\":1}");
        listener.onSsoLoginEvent(0, "{\"UserID\":1}");
        listener.onSsoLoginEvent(0, "not json");
        // SmsActionType picks the method: 7, 4 and 1 each map to their own callback, and a missing
        // type calls nothing.
        listener.onGetSmsCheckCodeEvent(0, "{\"SmsActionType\":7}");
        listener.onGetSmsCheckCodeEvent(0, "{\"SmsActionType\":4}");
        listener.onGetSmsCheckCodeEvent(0, "{\"SmsActionType\":1}");
        listener.onGetSmsCheckCodeEvent(0, "{}");
        // A missing AdviseType counts as advised with the payload, while type 2 reports not
        // advised with the full payload.
        listener.onNeedAdviseNicknameEvent(0, "{}");
        listener.onNeedAdviseNicknameEvent(0, "{\"AdviseType\":2}");
        // Without MobileBindInfoType the payload goes to onMobileBindStatus. Types 2 and 3 pass an
        // empty JSON instead of their payload, and 4 calls nothing.
        listener.onQueryMobileBindInfoEvent(0, "{\"Mobile\":\"1\"}");
        listener.onQueryMobileBindInfoEvent(0, "{\"MobileBindInfoType\":2,\"X\":1}");
        listener.onQueryMobileBindInfoEvent(0, "{\"MobileBindInfoType\":3}");
        listener.onQueryMobileBindInfoEvent(0, "{\"MobileBindInfoType\":4}");
        // A PartnerID of 45 goes to onPartnerLoginResult, and a payload without PartnerID goes to
        // onOtherPartnerLogin.
        listener.onAllPartnerUserLoginEvent(0, "{\"PartnerID\":45}");
        listener.onAllPartnerUserLoginEvent(0, "{}");
        // Only one of the two connect-success events calls onConnected, which is passed no
        // arguments.
        listener.onConnectSuccess(1);
        listener.onConnectSuccess(2);
        assertEquals(Arrays.asList("onSsoLoginSuccess {\"UserID\":1}", "onSsoLoginFailed {\"UserID\":1}",
                "onSmsVerifyRequired {\"SmsActionType\":7}", "onSmsCodeSent {\"SmsActionType\":4}", "onSmsCodeRequired {\"SmsActionType\":1}",
                "onNicknameAdvised {}", "onNicknameNotAdvised {\"AdviseType\":2}",
                "onMobileBindStatus {\"Mobile\":\"1\"}", "onMobileBindSuccess {}", "onMobileUnbindResult {}",
                "onPartnerLoginResult {\"PartnerID\":45}", "onOtherPartnerLogin {}", "onConnected"), calls);
    }

    @Test
    public void unknownLoginNameReachesTheGameWithItsCode() {
        start();
        // The call is accepted with 0 although no account has this name. The failure arrives
        // afterwards in the login answer, type 4 with code 1003 and the LoginName echoed.
        assertEquals(0, api.loginWithLoginName("13899999999", "secret1", ""));
        assertEquals("4/1003 {\"LoginName\":\"13899999999\"}", lastHeard());
    }

    @Test
    public void sharedCallbacksAnswerUnderTheLastAcceptedRequest() {
        loginNewUser("13800000033");
        // The accepted resetPassword makes 10 the shared answer type. The refused modifyPassword
        // that follows does not change it, so its answer still starts with 10.
        assertEquals(0, api.resetPassword("13800000033", "secret2", "1234"));
        assertEquals(5, api.modifyPassword("secret2", "123"));
        assertTrue(lastHeard().startsWith("10/0 "));
        // Once modifyPassword is accepted, answers come under its own type 9.
        assertEquals(0, api.modifyPassword("secret2", "secret3"));
        assertTrue(lastHeard().startsWith("9/0 "));

        // The same holds for the phone queries, 16 then 12, and the nickname checks, 21 then 14.
        assertEquals(0, api.isPhoneNumberOccupied("13800000033", true));
        assertTrue(lastHeard().startsWith("16/0 "));
        assertEquals(0, api.queryBoundPhoneNumber());
        assertTrue(lastHeard().startsWith("12/0 "));

        assertEquals(0, api.queryNicknameAvailable("Someone"));
        assertTrue(lastHeard().startsWith("21/0 "));
        assertEquals(0, api.emendNickname("Someone"));
        assertTrue(lastHeard().startsWith("14/0 "));

        assertEquals(0, api.queryModifyNicknamePermission());
        // The empty nickname is refused, so the answer keeps the type 22 of the permission query
        // accepted before it.
        assertEquals(5, api.modifyNickname("", 1, 0));
        assertTrue(lastHeard().startsWith("22/0 "));
    }
}
