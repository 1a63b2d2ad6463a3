/*
 * Drives TKAPI's account calls and checks each answer's type and code in the "type/code body"
 * form. It covers registration with name login, a name already taken, guest login and upgrade,
 * history and SMS logins, token authentication, auto login, WeChat and QQ logins, and logout.
 */
package cn.jj.jjgamesdk.api;

import cn.jj.jjgamesdk.SdkTestBase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountLoginTest extends SdkTestBase {

    @Test
    public void registerAndLoginWithNameAndPassword() throws Exception {
        start();
        assertEquals(0, api.register("13800000001", "secret1", "Hero", "1234"));
        // The register answer arrives as type 1 with code 0.
        assertTrue(lastHeard().startsWith("1/0 "));
        assertEquals(0, api.loginWithLoginName("13800000001", "secret1", ""));
        String answer = lastHeard();
        assertTrue(answer.startsWith("4/0 "));
        // The nickname given at registration is what getUserInfo reports after login.
        assertEquals("Hero", new JSONObject(api.getUserInfo()).getString("Nickname"));
        assertTrue(api.isCurrentLogined());
    }

    @Test
    public void registeringATakenNameAnswersTheKernelsCode() {
        loginNewUser("13800000001");
        assertEquals(0, api.register("13800000001", "secret1", "", "1234"));
        // register itself returns 0, and the taken name shows up only as code 1002 in its answer.
        assertTrue(lastHeard().startsWith("1/1002 "));
    }

    @Test
    public void guestLoginThenUpgrade() throws Exception {
        start();
        assertEquals(0, api.loginWithGuestAccount());
        // A guest login answers with an empty body, and the guest's AccountState is 0.
        assertEquals("3/0 {}", lastHeard());
        assertEquals(0, new JSONObject(api.getUserInfo()).getInt("AccountState"));
        assertEquals(0, api.upgradeGuestAccount("13800000002", "secret1", "Up", "1234"));
        String answer = lastHeard();
        // After the upgrade the answer carries AccountState 1.
        assertTrue(answer, answer.startsWith("2/0 ") && answer.contains("\"AccountState\":1"));
    }

    @Test
    public void historyNameAndPhoneLogins() {
        loginNewUser("13800000003");
        assertEquals(0, api.loginWithHistoryLoginName("13800000003"));
        assertTrue(lastHeard().startsWith("4/0 "));
        assertEquals(0, api.loginWithPhoneNumberAndSMSCode("13800000003", "5678"));
        assertTrue(lastHeard().startsWith("6/0 "));
    }

    @Test
    public void authUserWithATokenTheLobbyIssued() throws Exception {
        int userId = new JSONObject(loginNewUser("13800000004")).getInt("UserID");
        assertEquals(0, api.getSSORequestToken("app-key"));
        // The token comes from the SSO answer's body and is used in the auth request below.
        String token = new JSONObject(body(lastHeard())).getString("Token");

        String auth = new JSONObject().put("UserID", userId).put("TokenType", 1).put("Token", token).put("BizSrc", 2).toString();
        assertEquals(0, api.authUser(auth));
        String answer = lastHeard();
        // BizSrc is sent with the request but must not appear in the answer.
        assertTrue(answer, answer.startsWith("5/0 ") && !answer.contains("BizSrc"));

        String forged = new JSONObject().put("UserID", userId).put("TokenType", 1).put("Token", "forged").toString();
        assertEquals(0, api.authUser(forged));
        // An unknown token is still accepted for sending, and is then rejected with code 1004 in
        // the answer.
        assertTrue(lastHeard().startsWith("5/1004 "));
        // Text that is not JSON is refused at once with 5, and no answer is queued.
        assertEquals(5, api.authUser("not json"));
    }

    @Test
    public void autoLoginUsesTheLastUser() {
        start();
        assertEquals(0, api.autoLogin());
        // Before anyone has logged in, autoLogin answers type 23 with code 1005.
        assertTrue(lastHeard().startsWith("23/1005 "));
        loginNewUser("13800000005");
        assertEquals(0, api.autoLogin());
        // After a login, autoLogin answers with that user's login name.
        assertTrue(lastHeard().contains("\"LoginName\":\"13800000005\""));
    }

    @Test
    public void weChatAndQQLogins() {
        start();
        // An empty code or openid returns 5 with no answer, as the login managers' checks require.
        assertEquals(5, api.loginWithWeChat("", 1));
        assertEquals(0, api.loginWithWeChat("wx-code", 1));
        assertTrue(lastHeard().startsWith("24/0 "));
        assertEquals(5, api.loginWithQQ("", 0));
        assertEquals(0, api.loginWithQQ("qq-openid", 0));
        assertTrue(lastHeard().startsWith("25/0 "));
    }

    @Test
    public void logout() {
        loginNewUser("13800000006");
        assertEquals(0, api.logout());
        idle();
        assertFalse(api.isCurrentLogined());
        assertEquals("{}", api.getUserInfo());
        // With no user logged in, a second logout returns 6.
        assertEquals(6, api.logout());
    }
}
