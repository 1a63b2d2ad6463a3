/*
 * Checks the SDK's reward page and submission page, which open only once JJCoreWebCookieManager
 * has written the user's login cookie for the page host. It also covers the reward page's script
 * bridge, the submission page's photo pick, camera and crop flow, and the cookie manager's own
 * request rules. HttpsStandIn answers the cookie requests and serves the pages; stopping it makes
 * requests fail with 10001. Pages the SDK starts are taken from the application shadow and built
 * with Robolectric. Cookies are read back through Android's CookieManager.
 */
package cn.jj.jjgamesdk.web;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.jj.jjgamesdk.SdkTestBase;
import cn.jj.sdkcomcore.JJCoreWebCookieManager;
import cn.jj.sdkcomcore.callback.ResultCallback;
import cn.jj.stubs.HttpsStandIn;
import cn.jj.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends SdkTestBase {
    private static final String SUBMISSION = "https://sdk-play.example/html/submission.html";

    @Before
    public void startWebServers() throws Exception {
        // Clearing cookies before each test keeps a cookie left by an earlier test from letting a
        // page open without a request.
        HttpsStandIn.start();
        CookieManager.getInstance().removeAllCookie();
    }

    /** Waits for the SDK to start a page, and returns its intent. */
    private Intent awaitStartedPage() throws InterruptedException {
        // The cookie request answers asynchronously, so this polls up to 100 times at 50 ms, about
        // five seconds, idling between tries. If nothing starts, the returned intent is null.
        for (int i = 0; i < 100 && null == shadowOf(app).peekNextStartedActivity(); i++) {
            Thread.sleep(50);
            idle();
        }
        return shadowOf(app).getNextStartedActivity();
    }

    private static WebView webViewOf(Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // The WebView is taken as the first child of the page's root view inside
        // android.R.id.content; a different page layout breaks this lookup.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static String cookies() {
        return CookieManager.getInstance().getCookie("sdk-play.example");
    }

    @Test
    public void rewardPageOpensOnceTheLoginCookieIsWritten() throws Exception {
        // Before login the page is refused with 6.
        assertEquals(6, api.openRewardPage());
        int userId = new JSONObject(loginNewUser("13800000061")).getInt("UserID");
        assertEquals(0, api.openRewardPage());
        Intent page = awaitStartedPage();
        assertEquals(RewardPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://sdk-play.example/html/reward.html", page.getStringExtra("URL"));
        // The cookie carries the user id and login data; for timestamp, mob_key and usercookiekey
        // only the name is checked.
        for (String cookie : Arrays.asList("User_Id=" + userId, "appVer=4", "appID=1001", "loginMode=2", "timestamp=", "mob_key=", "usercookiekey=")) {
            assertTrue(cookies(), cookies().contains(cookie));
        }
        // the cookie holds this user now: the page opens without asking again
        HttpsStandIn.stop();
        // With HttpsStandIn stopped the page still opens at once, with no polling, because the
        // stored cookie already matches this user and no request is needed.
        assertEquals(0, api.openRewardPage());
        assertEquals(RewardPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failingSsoAnswersReachTheGame() throws Exception {
        loginNewUser("13800000062");
        HttpsStandIn.stop();
        // Without a cookie and with the server stopped, each page answers under its own type, 91
        // for reward and 92 for submission, with 10001, and no page starts.
        assertEquals(0, api.openRewardPage());
        assertEquals("91/10001 ", awaitHeard());
        assertEquals(0, api.openSubmissionPage(SUBMISSION, "p1", "q2"));
        assertEquals("92/10001 ", awaitHeard());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void submissionPageOpensWithItsQueryParameters() throws Exception {
        loginNewUser("13800000063");
        assertEquals(0, api.openSubmissionPage(SUBMISSION, "p1", "q2"));
        Intent page = awaitStartedPage();
        assertEquals(SubmissionPageActivity.class.getName(), page.getComponent().getClassName());
        // The two arguments are appended as parentName and questionType.
        assertEquals(SUBMISSION + "?parentName=p1&questionType=q2", page.getStringExtra("URL"));
    }

    @Test
    public void rewardPageScriptCalls() throws Exception {
        loginNewUser("13800000064");
        assertEquals(0, api.openRewardPage());
        Intent intent = awaitStartedPage();
        RewardPageActivity page = Robolectric.buildActivity(RewardPageActivity.class, intent).setup().get();
        WebView webView = webViewOf(page);
        assertEquals("https://sdk-play.example/html/reward.html", shadowOf(webView).getLastLoadedUrl());
        // The page registers itself as the script object named JavaScriptInterface.
        assertEquals(page, shadowOf(webView).getJavascriptInterface("JavaScriptInterface"));

        // and_gotopage with 2 and a URL loads that URL in the same WebView.
        page.and_gotopage(2, "https://sdk-play.example/html/other.html");
        idle();
        assertEquals("https://sdk-play.example/html/other.html", shadowOf(webView).getLastLoadedUrl());
        // a link to another site opens in the browser, away from the bridge
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/"));
        assertEquals("https://sdk-play.example/html/other.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/", shadowOf(page).getNextStartedActivity().getDataString());
        // Back does not close the page; instead it calls web_gotopage() in the page script.
        page.onBackPressed();
        assertEquals("javascript:web_gotopage()", shadowOf(webView).getLastLoadedUrl());

        // a failed page login refreshes the cookie once and reloads
        page.onLoginFail();
        // onLoginFail requests a new cookie and, once the cookie is written, loads
        // web_url_reload(); the loop waits for that the same way awaitStartedPage waits for a
        // page.
        for (int i = 0; i < 100 && !"javascript:web_url_reload()".equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("javascript:web_url_reload()", shadowOf(webView).getLastLoadedUrl());
        page.onBackPressed();
        // A second onLoginFail, made after back set the last URL again, loads nothing within 300
        // ms, so the refresh runs only once per page.
        page.onLoginFail();
        Thread.sleep(300);
        idle();
        assertEquals("javascript:web_gotopage()", shadowOf(webView).getLastLoadedUrl());

        // gotoLobby with cbtype 0 keeps the page. With cbtype 1 it reports type 91 with a code
        // that follows type (4 gives 10302, 1 gives 10301) and finishes the page.
        page.gotoLobby("{\"cbtype\":0,\"type\":1}");
        assertFalse(page.isFinishing());
        page.gotoLobby("{\"cbtype\":1,\"type\":4}");
        assertEquals("91/10302 ", lastHeard());
        assertTrue(page.isFinishing());
        RewardPageActivity other = Robolectric.buildActivity(RewardPageActivity.class, intent).setup().get();
        other.gotoLobby("{\"cbtype\":1,\"type\":1}");
        assertEquals("91/10301 ", lastHeard());
        RewardPageActivity third = Robolectric.buildActivity(RewardPageActivity.class, intent).setup().get();
        // and_gotopage with 1 alone finishes the page.
        third.and_gotopage(1);
        assertTrue(third.isFinishing());
    }

    /** A photo of noise, large enough that it needs compressing to fit 200 kB. */
    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // A fixed seed gives the same noise on every run, and random colours compress poorly, so
        // even 600 by 600 pixels make a large file.
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** Answers the page's crop request as the crop app does: the cropped photo goes where the page asked. */
    private void crop(ShadowActivity shadow) throws Exception {
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // The crop intent names its output file in EXTRA_OUTPUT. The photo is written at that path
        // before RESULT_OK is delivered, as a crop app would do.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(output.getPath()));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Takes an uncropped photo with the camera on the page, and returns its file. */
    private File takePhoto(SubmissionPageActivity page) throws Exception {
        // Called after the permissions are granted, so openCamera starts the capture directly.
        page.openCamera(0, false);
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content URI of the SDK's file provider. The photo is written to
        // DCIM/Camera under the URI's last path segment, where the page reads it back.
        assertTrue(output.toString(), output.toString().startsWith("content://cn.jj.jjgamesdk.fileprovider/"));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photo = jpeg(new File(dcim, "Camera/" + output.getLastPathSegment()));
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        idle();
        return photo;
    }

    /** The size of the JPEG picture in the page's picture data. */
    private static int pictureSize(String picData) throws Exception {
        // The picture data is a JSON array of Base64 strings, and the first must decode to bytes
        // that start with the JPEG marker 0xFF 0xD8.
        byte[] data = Base64.decode(new JSONArray(picData).getString(0));
        assertEquals((byte) 0xFF, data[0]);
        assertEquals((byte) 0xD8, data[1]);
        return data.length;
    }

    @Test
    public void submissionPagePicksAPhotoFromTheAlbum() throws Exception {
        Intent intent = new Intent(app, SubmissionPageActivity.class).putExtra("URL", SUBMISSION);
        SubmissionPageActivity page = Robolectric.buildActivity(SubmissionPageActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(page);
        // Before any photo, the picture data is an empty string.
        assertEquals("", page.getPicDataStr());

        // The album pick first asks for storage permission; answering that request, code 2, as
        // granted starts the ACTION_PICK.
        page.openPhotoLib(1, true, 0);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        page.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = jpeg(new File(app.getFilesDir(), "album/photo.jpg"));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // one photo is asked for: it is cropped first
        crop(shadow);
        // Once the data is ready the page evaluates prepicsdata(). The cropped photo is passed on
        // larger than 200 kB, while the uncropped camera photo in the next test is brought within
        // that size.
        assertEquals("javascript:prepicsdata()", shadowOf(webViewOf(page)).getLastEvaluatedJavascript());
        assertTrue(pictureSize(page.getPicDataStr()) > 200 * 1000);
    }

    @Test
    public void submissionPageTakesAPhotoWithTheCamera() throws Exception {
        // as on a device, public folders such as DCIM lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent intent = new Intent(app, SubmissionPageActivity.class).putExtra("URL", SUBMISSION);
        SubmissionPageActivity page = Robolectric.buildActivity(SubmissionPageActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(page);
        page.openCamera(0, false);
        // The camera asks for storage and camera permissions together; granting them on the
        // application lets the next openCamera start the capture.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File photo = takePhoto(page);
        assertEquals("javascript:prepicsdata()", shadowOf(webViewOf(page)).getLastEvaluatedJavascript());
        assertTrue(pictureSize(page.getPicDataStr()) <= 200 * 1000);

        // a later pick to be cropped leaves the camera photo alone, and the page gets the cropped one
        page.openPhotoLib(1, true, 0);
        // The camera photo picked for cropping still exists afterwards, and the page's data
        // becomes the cropped picture, above 200 kB.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(photo.exists());
        crop(shadow);
        assertTrue(pictureSize(page.getPicDataStr()) > 200 * 1000);
        // as does closing the page before the pick answers
        ActivityController<SubmissionPageActivity> other = Robolectric.buildActivity(SubmissionPageActivity.class, intent).setup();
        File otherPhoto = takePhoto(other.get());
        other.get().openPhotoLib(1, true, 0);
        // Destroying the page while its pick is open leaves the camera photo it took in place.
        other.destroy();
        assertTrue(otherPhoto.exists());
    }

    @Test
    public void cookieRequestRules() throws Exception {
        final List<Integer> results = new ArrayList<Integer>();
        ResultCallback recorder = new ResultCallback() {
            @Override
            public void onResult(int flag, Map result) {
                results.add(flag);
            }
        };
        JJCoreWebCookieManager cookieManager = JJCoreWebCookieManager.getInstance(app);
        // Without user info the request is refused with 6.
        assertEquals(6, cookieManager.requestCookie(SUBMISSION, recorder));
        // a kernel call that refuses at once ends the request
        cookieManager.setUserInfo(7, 2);
        // For user 7 in state 2 the kernel refuses at once. A second request also gets 6, not 1,
        // so the refusal left no request running.
        assertEquals(6, cookieManager.requestCookie(SUBMISSION, recorder));
        assertEquals(6, cookieManager.requestCookie(SUBMISSION, recorder));

        // a guest's cookie says login mode 3
        start();
        // A guest login writes loginMode 3, where the registered user below gets 2.
        assertEquals(0, api.loginWithGuestAccount());
        idle();
        assertEquals(0, api.openRewardPage());
        awaitStartedPage();
        assertTrue(cookies(), cookies().contains("loginMode=3"));

        // account state 4 asks the kernel first; one request runs at a time
        int userId = new JSONObject(loginNewUser("13800000065")).getInt("UserID");
        // In state 4 the request first asks the kernel. While it runs, a second request gets 1,
        // and the first ends with a single result 0.
        cookieManager.setUserInfo(userId, 4);
        assertEquals(0, cookieManager.requestCookie(SUBMISSION, recorder));
        assertEquals(1, cookieManager.requestCookie(SUBMISSION, recorder));
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Arrays.asList(0), results);
        assertTrue(cookies(), cookies().contains("loginMode=2"));
        // hasUserCookie confirms that the written cookie belongs to this user.
        assertTrue(cookieManager.hasUserCookie(SUBMISSION));
        // a user whose id begins the same has none
        cookieManager.setUserInfo(userId / 10, 2);
        // The id is matched whole: for a user id of 12345 the id 1234 is its start, yet finds no
        // cookie.
        assertFalse(cookieManager.hasUserCookie(SUBMISSION));

        // an SSO answer that is no JSON, or that lacks its data, still ends the request
        results.clear();
        // dealGetCookieResult is called through reflection, first with a body that is not JSON,
        // then with JSON that lacks its data. The first ends the request with 10001, after which a
        // new request is accepted, and the second ends it with 0.
        cookieManager.setUserInfo(userId, 2);
        assertEquals(0, cookieManager.requestCookie(SUBMISSION, recorder));
        Method answer = JJCoreWebCookieManager.class.getDeclaredMethod("dealGetCookieResult", int.class, String.class);
        answer.setAccessible(true);
        answer.invoke(cookieManager, 1, "<html><body>Server error</body></html>");
        assertEquals(0, cookieManager.requestCookie(SUBMISSION, recorder));
        answer.invoke(cookieManager, 1, "{\"rev\":true}");
        assertEquals(Arrays.asList(10001, 0), results);
    }
}
