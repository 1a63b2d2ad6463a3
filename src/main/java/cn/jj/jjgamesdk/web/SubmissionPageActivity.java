/*
 * Hosts a full-screen WebView whose page can ask the app for a photo from the album or the camera
 * and then read it back as Base64 JPEG. openPhotoLib and openCamera record the requested count and
 * compression flag, request any missing permissions, and start the picker or camera.
 * onActivityResult runs an optional 300 by 300 square crop when maxPhotoNum is above 0. The chosen
 * file path is kept in cropedPhotoPath, and notifyPhotoReady calls the page's prepicsdata so the
 * page can fetch the data through getPicDataStr. Navigation, the back key and cookie refresh work
 * through the same bridge calls as the other web screens.
 */
package cn.jj.jjgamesdk.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.jj.util.Base64;
import cn.jj.common.util.FileUtils;
import cn.jj.util.Logger;
import cn.jj.util.StringUtils;
import cn.jj.sdkcomcore.JJCoreWebCookieManager;
import cn.jj.sdkcomcore.callback.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONArray;

public class SubmissionPageActivity extends Activity {

    /**
     * Path of the photo handed to the page: the fixed crop target, an album file or the camera
     * file, depending on the last result. getPicDataStr reads whatever it holds.
     */
    private String cropedPhotoPath = "";

    /**
     * Fixed temp.jpg target for the cropper, set in initPhotoPaths.
     */
    private Uri cropImageUri = null;
    private String cameraDir = "";
    /**
     * cameraImageUri and cameraFile are both set by launchCamera for each shot: the file under
     * cameraDir and the Uri the camera app writes to.
     */
    private Uri cameraImageUri = null;
    private File cameraFile = null;

    WebView webView = null;

    /**
     * Set by each openPhotoLib or openCamera call; true skips the size reduction in getPicDataStr.
     */
    private boolean isNotCompressPic = true;
    // when greater than 0 the chosen photo is cropped first
    private int maxPhotoNum = 0;
    
    private boolean hasRefreshed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String url = getIntent().getStringExtra("URL");
        if (StringUtils.isEmpty(url)) {
            Logger.error("WebViewActivity", "onCreate url is empty!");
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout baseLayout = new RelativeLayout(this);
        webView = new WebView(this);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(webViewParams);
        baseLayout.addView(webView);

        setContentView(baseLayout);
        initWebView();

        webView.loadUrl(url);
        
        hasRefreshed = false;
        // The photo paths are only needed once the page calls back, so they are set up after the
        // first load has started.
        initPhotoPaths();
    }

    @Override
    protected void onDestroy() {
        // The temp crop file is only written when cropping was requested. With maxPhotoNum at 0
        // the fixed path is left alone, including when onCreate finished early and cropImageUri is
        // still null.
        if(maxPhotoNum > 0){
            FileUtils.deleteFile(this.cropImageUri.getPath());
        }
        super.onDestroy();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // only the page's own site gets the bridge: links to other sites open in the browser
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("URL")).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                webView.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "JavaScriptInterface");
    }

    private void initPhotoPaths() {
        String rootDir = null;
        // Uses the external app files dir when storage is mounted and the internal files dir
        // otherwise; the crop file is always temp.jpg in that dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootDir = this.getExternalFilesDir(null).getPath();
        } else {
            rootDir = this.getFilesDir().getPath();
        }

        String cropedPhotoName = "temp.jpg";
        this.cropedPhotoPath = rootDir + "/" + cropedPhotoName;
        this.cropImageUri = Uri.fromFile(new File(this.cropedPhotoPath));

        // Camera shots go to the shared DCIM/Camera folder, which is created here if missing.
        this.cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).
                getAbsolutePath() + "/Camera/";
        FileUtils.makeDirs(this.cameraDir);
    }

    @Override
    public void onBackPressed() {
        // Back is forwarded to the page's web_gotopage; the screen closes only through
        // and_gotopage with 1.
        webView.loadUrl("javascript:web_gotopage()");
    }


    @Override
    public void onRequestPermissionsResult(int requestcode,
            String[] permissions, int[] grantresult) {
        // Permission and activity request codes share the values 1 and 2, which does not clash
        // because they arrive through different callbacks. The camera path needs every requested
        // permission granted, and an empty result, as from an interrupted request, does nothing.
        if (REQUEST_PERMISSION_CODE_CAMERA == requestcode) {
            if (grantresult.length == 0) {
                Logger.error("WebViewActivity",
                        "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA grantResults.length ==0!");
                return;
            }
            boolean isGetPermissions = true;
            for (int index = 0; index < grantresult.length; index++) {
                if (PackageManager.PERMISSION_GRANTED != grantresult[index]) {
                    Logger.error("WebViewActivity",
                            "onRequestPermissionsResult  don't get permission: "
                                    + permissions[index]);
                    isGetPermissions = false;
                }
            }
            Logger.error("WebViewActivity",
                    "onRequestPermissionsResult REQUEST_PERMISSION_CODE_CAMERA isGetPermissions:"
                            + isGetPermissions);
            if (!isGetPermissions) {
                return;
            }
            launchCamera();
        } else if (REQUEST_PERMISSION_CODE_ALBUM == requestcode) {
            if (grantresult.length == 0) {
                Logger.error("WebViewActivity",
                        "onRequestPermissionsResult REQUEST_PERMISSION_CODE_PHOTOALBUM grantResults.length ==0!");
                return;
            }
            // Only one permission is requested for the album, so only the first result is checked.
            if (PackageManager.PERMISSION_GRANTED != grantresult[0]) {
                Logger.error("WebViewActivity",
                        "onRequestPermissionsResult  don't get store permission! ");
                return;
            }
            openAlbum();
        }
        super.onRequestPermissionsResult(requestcode, permissions,
                grantresult);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestcode, int resultcode,
            Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);

        // Cancelled or failed picks, shots and crops are dropped without telling the page.
        if (RESULT_OK != resultcode) {
            return;
        }
        if (INTENT_REQUEST_OPEN_PHOTO_ALBUM == requestcode) {
            Uri photoUri = intent.getData();
            if (this.maxPhotoNum > 0) {
                // The old temp file is deleted before cropping, so the existence check on the crop
                // result passes only if the cropper wrote a new file.
                this.cropedPhotoPath = this.cropImageUri.getPath();
                FileUtils.deleteFile(this.cropedPhotoPath);
                startActivityForResult(buildCropIntent(photoUri, this.cropImageUri), INTENT_REQUEST_OPEN_CROP);
            } else {
                // Without cropping, the picked Uri is resolved to a file path; if no path or file
                // is found, the page is not notified.
                this.cropedPhotoPath = getPathFromUri(photoUri);
                if (StringUtils.isEmpty(this.cropedPhotoPath) || !FileUtils.fileExists(this.cropedPhotoPath)) {
                    Logger.error("WebViewActivity", "INTENT_REQUEST_OPEN_PHOTO_ALBUM cropedPhotoPath is empty, photoUri:" + photoUri + ", file is no exist!");
                    return;
                }
                notifyPhotoReady();
            }
            
        } else if (INTENT_REQUEST_OPEN_CAMERA == requestcode) {
            if (this.maxPhotoNum > 0) {
                this.cropedPhotoPath = this.cropImageUri.getPath();
                FileUtils.deleteFile(this.cropedPhotoPath);
                // The camera wrote to cameraImageUri, which becomes the crop input.
                startActivityForResult(buildCropIntent(this.cameraImageUri, this.cropImageUri), INTENT_REQUEST_OPEN_CROP);
            } else {
                this.cropedPhotoPath = cameraFile.getPath();
                if (StringUtils.isEmpty(this.cropedPhotoPath) || !FileUtils.fileExists(this.cropedPhotoPath)) {
                    Logger.error("WebViewActivity", "INTENT_REQUEST_OPEN_CAMERA cropedPhotoPath is empty, cropedPhotoPath:" + this.cropedPhotoPath + ", file is no exist!");
                    return;
                }
                notifyPhotoReady();
            }
            
        } else if (INTENT_REQUEST_OPEN_CROP == requestcode) {
            // cropedPhotoPath still holds the crop target that was set before the crop started.
            if (StringUtils.isEmpty(this.cropedPhotoPath) || !FileUtils.fileExists(this.cropedPhotoPath)) {
                Logger.error("WebViewActivity", "cropedPhotoPath:" + this.cropedPhotoPath + ", or not exist!");
                return;
            }
            notifyPhotoReady();
        }
    }

    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.M)
    public void openPhotoLib(int maxphotonum, boolean isnotcompresspic, int cbtype) {
        // A count below 1 is refused before any state changes; openCamera accepts any count, and 0
        // there means no crop.
        if (maxphotonum < 1) {
            Logger.error("WebViewActivity", "maxCount < 1!");
            return;
        }
        this.isNotCompressPic = isnotcompresspic;
        this.maxPhotoNum = maxphotonum;

        // checkPermission is always true below API 23, so requestPermissions, which needs API 23,
        // is only reached where it exists.
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION_CODE_ALBUM);
        } else {
            openAlbum();
        }
    }

    @JavascriptInterface
    @TargetApi(Build.VERSION_CODES.M)
    public void openCamera(int maxphotonum, boolean isnotcompresspic) {
        this.isNotCompressPic = isnotcompresspic;
        this.maxPhotoNum = maxphotonum;

        boolean isGetStoragePermission = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isGetCameraPermission = checkPermission(Manifest.permission.CAMERA);

        // Only the missing permissions are requested, all under the camera code, and
        // onRequestPermissionsResult launches the camera only if every one of them is granted.
        if (!isGetStoragePermission && !isGetCameraPermission) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA },
                            REQUEST_PERMISSION_CODE_CAMERA);
        } else if (!isGetStoragePermission && isGetCameraPermission) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION_CODE_CAMERA);
        } else if (isGetStoragePermission && !isGetCameraPermission) {
            requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_PERMISSION_CODE_CAMERA);
        } else {
            launchCamera();
        }
    }

    @JavascriptInterface
    public String getPicDataStr() {
        if (StringUtils.isEmpty(this.cropedPhotoPath) ||!FileUtils.fileExists(this.cropedPhotoPath)) {
            Logger.error("WebViewActivity", "getPicDataStr cropedPhotoPath:" + this.cropedPhotoPath + ", or not exist!");
            return "";
        }

        Bitmap bitmap = BitmapFactory.decodeFile(this.cropedPhotoPath);
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (null != bitmap && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
            // lower the quality step by step until the data is small enough
            if (!this.isNotCompressPic) {
                // Quality steps down from 100 through 80, 60 and 40 to 20 while the data exceeds
                // 200,000 bytes, so there are at most four re-encodes; at 20 it stops even if the
                // data is still larger.
                while (baos.toByteArray().length > 200 * 1000 && quality > 20) {
                    quality -= 20;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }
        } else {
            return "";
        }
        String dataStr = Base64.encode(baos.toByteArray());

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(dataStr);
        return jsonArray.toString();
    }

    @JavascriptInterface
    public void and_gotopage(int finishflag) {
        // Only flag 1 closes the screen; other values are ignored.
        if (1 == finishflag) {
            finish();
        }
    }

    @JavascriptInterface
    public void and_gotopage(int hasurl, final String url) {
        // Bridge calls arrive off the UI thread, so the load is posted to it. hasurl must be 2 and
        // url non-empty.
        if (2 == hasurl && !StringUtils.isEmpty(url)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        }
    }
    
    @JavascriptInterface
    public void gotoLobby(String jsonStr){
        
    }
    
    // requests a new cookie once and reloads the page
    @JavascriptInterface
    public void onLoginFail(){
        Logger.error("WebViewActivity", " onLoginFail ");
        if(hasRefreshed){
            return;
        }
        
        JJCoreWebCookieManager.getInstance(this).requestCookie("https://sdk-play.example/html/submission.html", new ResultCallback(){
            @Override
            public void onResult(int resultCode, Map params) {
                if(0 == resultCode){
                    webView.loadUrl("javascript:web_url_reload()");
                }else{
                    Logger.error("WebViewActivity", " onLoginFail request new cookie failed!");
                }
            }    
        });
        
        // Set right after the request starts, so calls made while the request is pending are
        // ignored too, and a failed request is not retried.
        hasRefreshed = true; 
    }
    
    private void notifyPhotoReady() {
        // Posted to the WebView's queue so that the script call runs on the UI thread after the
        // current result handling; prepicsdata tells the page that getPicDataStr now has a photo
        // to return.
        this.webView.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // evaluateJavascript exists from API 19 on
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webView.loadUrl("javascript:prepicsdata()");
                } else {
                    webView.evaluateJavascript("javascript:prepicsdata()",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                }
                            });
                }

            }
        });
    }

    /**
     * Permission request codes for the camera and album paths.
     */
    private static final int REQUEST_PERMISSION_CODE_CAMERA = 1;
    private static final int REQUEST_PERMISSION_CODE_ALBUM = 2;
    /**
     * Activity request codes for the album pick, the camera shot and the crop.
     */
    private static final int INTENT_REQUEST_OPEN_PHOTO_ALBUM = 1;
    private static final int INTENT_REQUEST_OPEN_CAMERA = 2;
    private static final int INTENT_REQUEST_OPEN_CROP = 3;

    private boolean checkPermission(String permission) {
        boolean isHasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(permission)) {
                isHasPermission = true;
            } else {
                isHasPermission = false;
            }
        }
        return isHasPermission;
    }

    /**
     * Picks one image from external media; the result comes back under
     * INTENT_REQUEST_OPEN_PHOTO_ALBUM.
     */
    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent,
                INTENT_REQUEST_OPEN_PHOTO_ALBUM);

    }

    /**
     * Builds a request for a 1:1 crop scaled to 300 by 300, written as JPEG to outputUri rather
     * than returned in the result intent. On API 24 and up the receiving app is granted read and
     * write access to the Uris.
     */
    private Intent buildCropIntent(Uri inputUri, Uri outputUri) {
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(inputUri, "image/*");
        cropIntent.putExtra("crop", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 300);
        cropIntent.putExtra("outputY", 300);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("noFaceDetection", true);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return cropIntent;
    }

    private void launchCamera() {
        // Named by the current time in milliseconds so that each shot gets a new file.
        this.cameraFile = new File(this.cameraDir + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.cameraImageUri = Uri.fromFile(this.cameraFile);
        } else {
            this.cameraImageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", cameraFile);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraImageUri);
        startActivityForResult(intent,
                INTENT_REQUEST_OPEN_CAMERA);
    }

    /**
     * content Uris are resolved through the DATA column of the first row, and a null cursor, an
     * empty result or a missing column gives an empty string. file Uris give their path, and any
     * other scheme gives an empty string.
     */
    private String getPathFromUri(Uri uri) {
        String path = "";
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            if (null == cursor) {
                return "";
            }
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            }
            cursor.close();
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return path;
    }

}
