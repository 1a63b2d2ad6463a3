/*
 * Tests how user data left by an older SDK is read back and handed on. The sources are the
 * preferences file SPACE, a separate special-code preferences file and an encrypted config
 * database of tokens. UserInfoProvider.getUserInfo merges them into one JSON object, which start()
 * and init are expected to pass to the kernel shadow through importOldData. The int
 * user.extend.temp.info8 picks the layout: 1 plain, 2 with the key from deriveDecryptKey, 3 with
 * the key from deriveEncryptKey. Export is one-shot, so tests rewrite info8 before each repeated
 * export; without that the next call gives "".
 */
package cn.jj.sdkcomcore.store;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jj.jjgamesdk.SdkTestBase;
import cn.jj.stubs.ShadowKernelInterface;
import cn.jj.util.AesUtils;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OldUserDataTest extends SdkTestBase {
    private static final String SPACE = "cn.jj.jjgamesdk.user.data";

    /**
     * Every chain ends in commit, so the provider reads the new values at once.
     */
    private SharedPreferences.Editor prefs() {
        return app.getSharedPreferences(SPACE, Context.MODE_PRIVATE).edit();
    }

    private String exported() {
        return UserInfoProvider.getInstance(app).getUserInfo();
    }

    /**
     * Reads a private static byte[] of RsaKeyHelper by name; the tests call the matching derive
     * method first so the field holds a key.
     */
    private static byte[] key(String name) throws Exception {
        Field field = RsaKeyHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return (byte[]) field.get(null);
    }

    /**
     * Writes one token row for user 10777 and maps this app's package to mappedUserId, every value
     * encrypted by the same ConfigDatabase. The database sits where the provider looks for it, as
     * 198 shows. "replace into" lets a second call in the same test re-map the package to another
     * user.
     */
    private void writeTokens(String mappedUserId) throws Exception {
        ConfigDatabase db = new ConfigDatabase();
        db.setConfig(1, true);
        assertTrue(db.openDatabase(app.getDir("cn.jj.combplatlib", 0).getAbsolutePath() + "/combplatlib"));
        db.db.execSQL("replace into user_conf(user_id, acc_token, ref_token, acc_expires, ref_expires) values (?,?,?,?,?)",
                new Object[] { db.encrypt("10777"), db.encrypt("acc-1"), db.encrypt("ref-1"), db.encrypt("3600"), db.encrypt("7200") });
        db.db.execSQL("replace into app_conf(app_package, user_id) values (?,?)",
                new Object[] { db.encrypt(app.getPackageName()), db.encrypt(mappedUserId) });
    }

    @Test
    public void initHandsTheOldUserToTheKernelOnce() throws Exception {
        // The recent names are joined by "<->"; the kernel's recent list is expected to hold both,
        // with the stored user 10777 first.
        prefs().putInt("user.id", 10777).putInt("user.login.type", 2).putString("user.nick.name", "Old")
                .putString("user.login.name", "13800000041").putString("user.login.last.names", "13800000042<->13800000041").commit();
        start();
        JSONArray recent = new JSONArray(api.getRecentUserInfoList());
        assertEquals(2, recent.length());
        assertEquals(10777, recent.getJSONObject(0).getInt("UserID"));
        // No special code was stored, so the one the kernel received is expected to start with
        // "JJ002_Android".
        assertTrue(ShadowKernelInterface.specialCode().startsWith("JJ002_Android"));
        // autoLogin succeeds only because the import made 10777 the kernel's last user; lastHeard
        // is expected to show event 23 with code 0 and that UserID.
        assertEquals(0, api.autoLogin());
        assertTrue(lastHeard().matches("23/0 .*\"UserID\":10777.*"));

        // In a new process with the kernel forgotten, init imports nothing again, so the hand-over
        // happens once.
        newProcess();
        ShadowKernelInterface.reset();
        assertEquals(0, api.init(1001));
        assertEquals("[]", api.getRecentUserInfoList());
    }

    @Test
    public void plainLayoutWithLoginTypesAndSpecialCode() throws Exception {
        app.getSharedPreferences("cn.jj.commoncltuser.spc", Context.MODE_PRIVATE).edit().putString("spc_key", "SPC-1").commit();
        // Stored to exported login type: 0→1, 1→4, 2→2, 4→3, and 7, which has no pair of its own,
        // gives 1.
        int[][] storedToReported = { { 0, 1 }, { 1, 4 }, { 2, 2 }, { 4, 3 }, { 7, 1 } };
        for (int[] types : storedToReported) {
            prefs().putInt("user.extend.temp.info8", 1).putInt("user.id", 10777).putInt("user.login.type", types[0]).commit();
            JSONObject user = new JSONObject(exported());
            assertEquals(types[1], user.getInt("LoginType"));
            // SpcialCode comes from "cn.jj.commoncltuser.spc", not from SPACE.
            assertEquals("SPC-1", user.getString("SpcialCode"));
        }
        // With user.login.type removed, user.type decides instead: 0 gives 1 and 1 gives 2.
        prefs().putInt("user.extend.temp.info8", 1).remove("user.login.type").putInt("user.type", 0).commit();
        assertEquals(1, new JSONObject(exported()).getInt("LoginType"));
        prefs().putInt("user.extend.temp.info8", 1).putInt("user.type", 1).commit();
        assertEquals(2, new JSONObject(exported()).getInt("LoginType"));
        // a second export finds the one-shot mark
        assertEquals("", exported());
        prefs().putInt("user.extend.temp.info8", 1).remove("user.id").commit();
        // With no user.id, nothing but the special code is exported.
        assertEquals("{\"SpcialCode\":\"SPC-1\"}", exported());
    }

    @Test
    public void encryptedLayoutsUseTheDeviceKeyOrTheSeedKey() throws Exception {
        RsaKeyHelper.deriveDecryptKey(app);
        byte[] deviceKey = key("decryptKey");
        // Only the first entry has an encrypted rkl1 login name, so the second is dropped and
        // RecentUserInfo has one entry (185).
        JSONArray names = new JSONArray().put(new JSONObject().put("rkl1", AesUtils.encrypt(deviceKey, "13800000044")).put("rkl3", "Nick"))
                .put(new JSONObject().put("rkl2", "no name"));
        // Layout 2 keeps the user id in info5, the encrypted login name in info4 and the recent
        // names in info1.
        prefs().putInt("user.extend.temp.info8", 2).putInt("user.extend.temp.info5", 10778)
                .putString("user.extend.temp.info4", AesUtils.encrypt(deviceKey, "13800000043"))
                .putString("user.extend.temp.info1", names.toString()).commit();
        JSONObject user = new JSONObject(exported());
        assertEquals("13800000043", user.getString("LoginName"));
        assertEquals(1, user.getJSONArray("RecentUserInfo").length());
        assertEquals("13800000044", user.getJSONArray("RecentUserInfo").getJSONObject(0).getString("LoginName"));

        RsaKeyHelper.deriveEncryptKey(app);
        prefs().putInt("user.extend.temp.info8", 3).putString("user.extend.temp.info4", AesUtils.encrypt(key("encryptKey"), "13800000045")).commit();
        assertEquals("13800000045", new JSONObject(exported()).getString("LoginName"));
    }

    @Test
    public void tokensAreAttachedOnlyForTheStoredUser() throws Exception {
        writeTokens("10777");
        prefs().putInt("user.id", 10777).commit();
        JSONObject user = new JSONObject(exported());
        assertEquals("acc-1", user.getString("AccessToken"));
        // Expiry times are stored as encrypted text ("7200") and exported as numbers.
        assertEquals(7200, user.getInt("RefreshTokenExpires"));

        writeTokens("10999");
        prefs().putInt("user.extend.temp.info8", 1).commit();
        // The package now maps to 10999, not the stored 10777, so no token is attached.
        assertFalse(new JSONObject(exported()).has("AccessToken"));
    }

    @Test
    public void configDatabaseKeepsItsKeyAndEncryptsRows() throws Exception {
        String path = app.getFilesDir() + "/conf.db";
        ConfigDatabase first = new ConfigDatabase();
        first.setConfig(1, true);
        assertTrue(first.openDatabase(path));
        String encrypted = first.encrypt("secret-token");
        // With encryption on, encrypt changes the text.
        assertFalse("secret-token".equals(encrypted));

        // a later open reads the encryption flag and key from db_info, whatever it was told
        ConfigDatabase second = new ConfigDatabase();
        second.setConfig(1, false);
        assertTrue(second.openDatabase(path));
        assertEquals("secret-token", second.decrypt(encrypted));

        ConfigDatabase plain = new ConfigDatabase();
        plain.setConfig(1, false);
        assertTrue(plain.openDatabase(app.getFilesDir() + "/plain.db"));
        // A database first made with encryption off stores text unchanged.
        assertEquals("secret-token", plain.encrypt("secret-token"));
    }
}
