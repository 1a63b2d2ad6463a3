/*
 * Runs each account service of the SDK API for a freshly logged-in user and checks the answer the
 * game hears. The services covered are recent users, tokens, passwords and SMS codes, phone
 * binding, nicknames and figure, real-name ID, finance, goods and messages. A return of 0 only
 * means the call was accepted. The result, or its failure code, arrives as a "type/code body"
 * string read with lastHeard(), and body() takes the JSON part. Some results come synchronously as
 * return values instead: the recent list, the head image URL, goods details and message queries.
 */
package cn.jj.jjgamesdk.api;

import cn.jj.jjgamesdk.SdkTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserServicesTest extends SdkTestBase {

    @Test
    public void recentUsersAndHeadImage() throws Exception {
        // loginNewUser returns the user's JSON; its UserID is kept to remove this user later.
        int first = new JSONObject(loginNewUser("13800000011")).getInt("UserID");
        loginNewUser("13800000012");
        JSONArray recent = new JSONArray(api.getRecentUserInfoList());
        assertEquals(2, recent.length());
        // The list holds the latest login first.
        assertEquals("13800000012", recent.getJSONObject(0).getString("LoginName"));

        // Users are removed by their UserID as a string; an empty id is refused with 5.
        assertEquals(0, api.removeUserFromRecentList(String.valueOf(first)));
        assertEquals(1, new JSONArray(api.getRecentUserInfoList()).length());
        assertEquals(5, api.removeUserFromRecentList(""));
        // The head image URL is built at once from the figure id, 7 giving a path ending in
        // "figure/7.png".
        assertEquals("https://img.example/figure/7.png", api.buildHeadImgUrl(7));
    }

    @Test
    public void bothTokens() throws Exception {
        loginNewUser("13800000013");
        assertEquals(0, api.getSSORequestToken("app-key"));
        // The SSO token answer, type 7, echoes the AppKey next to the Token; the OID token comes
        // as type 20.
        assertTrue(lastHeard().matches("7/0 .*\"AppKey\":\"app-key\".*\"Token\".*"));
        assertEquals(0, api.getOIDRequestToken());
        assertTrue(lastHeard().matches("20/0 .*\"Token\".*"));
    }

    @Test
    public void passwordsAndSmsCodes() throws Exception {
        loginNewUser("13800000014");
        assertEquals(0, api.modifyPassword("secret1", "secret2"));
        assertTrue(lastHeard().startsWith("9/0 "));
        assertEquals(0, api.resetPassword("13800000014", "secret3", "1234"));
        assertTrue(lastHeard().startsWith("10/0 "));
        // A reset for a name with no account is still accepted; the code 1003 in the answer
        // carries the failure, as for an unknown login.
        assertEquals(0, api.resetPassword("13899999999", "secret3", "1234"));
        assertTrue(lastHeard().startsWith("10/1003 "));

        assertEquals(0, api.getSMSCodeWithLoginName("13800000014", 1));
        // With a login name and argument 1, the answer carries CheckCodeType 1 and SmsActionType
        // 3, with the name as Param.
        assertEquals("11/0 {\"Param\":\"13800000014\",\"SmsActionType\":3,\"CheckCodeType\":1}", lastHeard());
        assertEquals(0, api.getSMSCodeWithPhoneNumber("13800000014", 3));
        assertTrue(lastHeard().startsWith("11/0 {\"Param\":\"13800000014\","));
    }

    @Test
    public void phoneBinding() throws Exception {
        start();
        // A guest account has no phone. heard is cleared after idling so that the checks below see
        // only the phone answers.
        assertEquals(0, api.loginWithGuestAccount());
        idle();
        heard.clear();
        assertEquals(0, api.queryBoundPhoneNumber());
        // Before binding, the query reports IsBind 0.
        assertTrue(lastHeard().contains("\"IsBind\":0"));
        assertEquals(0, api.bindPhoneNumber("secret1", "13800000015", "1234"));
        assertTrue(lastHeard().startsWith("15/0 "));
        // After binding, querying by that number returns it as Mobile, and the occupancy check
        // then reports IsOccupied 1.
        assertEquals(0, api.queryBoundPhoneNumber("13800000015"));
        assertTrue(lastHeard().matches("12/0 .*\"Mobile\":\"13800000015\".*"));
        assertEquals(0, api.isPhoneNumberOccupied("13800000015", false));
        assertTrue(lastHeard().matches("16/0 .*\"IsOccupied\":1.*"));
        assertEquals(0, api.isPasswordExist());
        // The guest's password check answers with code 1012, while the registered user below gets
        // 0.
        assertEquals("17/1012 {}", lastHeard());

        loginNewUser("13800000021");
        assertEquals(0, api.isPasswordExist());
        assertEquals("17/0 {}", lastHeard());
    }

    @Test
    public void nicknamesAndFigure() throws Exception {
        loginNewUser("13800000016");
        assertEquals(0, api.getRecommendedNicknames());
        assertTrue(lastHeard().matches("13/0 .*NicknameList.*"));
        assertEquals(0, api.emendNickname("Bad word!"));
        // A nickname with a bad word is advised with AdviseType 1 and a suggestion containing
        // Badword1; a free name gets AdviseType 2.
        assertTrue(lastHeard().matches("14/0 .*\"AdviseType\":1.*Badword1.*"));
        assertEquals(0, api.queryNicknameAvailable("FreeName"));
        assertTrue(lastHeard().matches("21/0 .*\"AdviseType\":2.*"));
        assertEquals(0, api.queryModifyNicknamePermission());
        assertTrue(lastHeard().matches("22/0 .*\"CanModify\":1.*"));
        // The free name is then set, type 18, and the figure changed to 12, type 26; each answer
        // echoes the new value.
        assertEquals(0, api.modifyNickname("FreeName", 1, 0));
        assertTrue(lastHeard().matches("18/0 .*\"Nickname\":\"FreeName\".*"));
        assertEquals(0, api.modifyFigureID(12));
        assertTrue(lastHeard().matches("26/0 .*\"FigureID\":12.*"));
    }

    @Test
    public void realNameId() throws Exception {
        loginNewUser("13800000017");
        assertEquals(0, api.queryRealIDFlag(1));
        // A new user starts with RealIDFlag 0 and may set a real ID.
        assertTrue(lastHeard().matches("27/0 .*\"RealIDFlag\":0.*"));
        assertEquals(0, api.checkRealIDCondition());
        assertTrue(lastHeard().matches("28/0 .*\"CanSetRealID\":1.*"));
        assertEquals(0, api.authRealIDInfo(1, "Li Lei", "110101200001011234"));
        assertTrue(lastHeard().startsWith("30/0 "));
        // A malformed ID number is still accepted by the call; the answer code 1010 carries the
        // refusal.
        assertEquals(0, api.authRealIDInfo(1, "Li Lei", "123"));
        assertTrue(lastHeard().startsWith("30/1010 "));
        assertEquals(0, api.setRealIDInfo(1, "110101200001011234", "Li Lei", 2));
        assertTrue(lastHeard().startsWith("31/0 "));
        // getRealIDInfo returns the name stored by setRealIDInfo.
        assertEquals(0, api.getRealIDInfo(1));
        assertTrue(lastHeard().matches("29/0 .*\"RealName\":\"Li Lei\".*"));
    }

    @Test
    public void finance() throws Exception {
        loginNewUser("13800000018");
        assertEquals(0, api.queryFinanceInfo("2026-01-01"));
        // The finance query echoes its BeginDate.
        assertTrue(lastHeard().matches("32/0 .*\"BeginDate\":\"2026-01-01\".*"));
        assertEquals(0, api.queryBaseFinanceInfo());
        JSONArray items = new JSONObject(body(lastHeard())).optJSONArray("QueryItemList");
        // The base finance answer lists nine items, and the fifth has ItemID 889.
        assertEquals(9, items.length());
        assertEquals(889, items.optJSONObject(4).optInt("ItemID"));
    }

    @Test
    public void goodsListAndDetails() throws Exception {
        loginNewUser("13800000019");
        assertEquals(0, api.getGoodsList());
        // The goods list answer is a JSON array of two goods, with Gold first.
        JSONArray goods = new JSONArray(body(lastHeard()));
        assertEquals(2, goods.length());
        assertEquals("Gold", goods.getJSONObject(0).getString("GoodsName"));

        // queryGoodsDetails returns its JSON array directly: two pay methods for goods 3 at amount
        // 10, the second being method 1318 at 1200.
        JSONArray details = new JSONArray(api.queryGoodsDetails("{\"GoodsID\":3,\"GoodsAmount\":10}"));
        assertEquals(2, details.length());
        assertEquals(1318, details.getJSONObject(1).getInt("PayMethodID"));
        assertEquals(1200, details.getJSONObject(1).getInt("MoneyAmount"));
    }

    @Test
    public void messages() throws Exception {
        loginNewUser("13800000020");
        String reg = "{\"ShowEnd\":1,\"VarietyClass\":2,\"Collection\":3,\"GameSection\":\"hall\",\"ProductSection\":5,\"Channel\":6}";
        assertEquals(0, api.registerForMsg(reg));
        idle();
        // After idling, the registration gives exactly two answers: type 71 with DeviceType 1,
        // then a type 73 message welcoming the GameSection. That message's MsgID is kept for the
        // receipt and the delete.
        assertEquals(2, heard.size());
        assertTrue(heard.get(0).matches("71/0 .*\"DeviceType\":1.*"));
        String msgId = new JSONObject(body(heard.get(1))).getString("MsgID");
        assertTrue(heard.get(1).matches("73/0 .*Welcome to hall.*"));
        heard.clear();

        // queryMsg(2) lists the message until a receipt with ReadR 1 is sent; after that,
        // queryMsg(3) finds it instead.
        assertEquals(1, new JSONArray(api.queryMsg(2)).length());
        assertEquals(0, api.sendMsgReceipt("{\"MsgID\":\"" + msgId + "\",\"ReadR\":1}"));
        assertTrue(lastHeard().startsWith("72/0 "));
        assertEquals(0, new JSONArray(api.queryMsg(2)).length());
        assertEquals(1, new JSONArray(api.queryMsg(3)).length());

        // deleteMsg takes the ids as a JSON array, and after it queryMsg(1) is empty.
        assertEquals(0, api.deleteMsg("[\"" + msgId + "\"]"));
        assertEquals(0, new JSONArray(api.queryMsg(1)).length());
        // Registering again is accepted, and deleteAllMsg then leaves queryMsg(1) as the literal
        // "[]".
        assertEquals(0, api.registerForMsg(reg));
        assertEquals(0, api.deleteAllMsg());
        assertEquals("[]", api.queryMsg(1));
    }
}
