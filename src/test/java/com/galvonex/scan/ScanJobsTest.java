package com.galvonex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.qrcode.util.QrCodeImageCreator;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/** The scan screen (the scan_dyn shortcut): codes read by the camera or from a picture, and the PC login they lead to. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /** Opens the scan screen as its shortcut does; its camera shows the preview (the device's part). */
    private static CameraFetureBizActivity openScan() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), CameraFetureBizActivity.class);
        CameraFetureBizActivity scan = Robolectric.buildActivity(CameraFetureBizActivity.class, shortcut).setup().get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** The camera sees a frame holding the code of the text. */
    private static void showCode(CameraFetureBizActivity scan, String text) {
        Camera camera = scan.cameraController.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap code = QrCodeImageCreator.createQrBitmap(text, size.width, size.height, null);
        int[] pixels = new int[size.width * size.height];
        code.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
        byte[] frame = new byte[pixels.length * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            frame[i] = (byte) (pixels[i] & 0xff);
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aPcLoginCodeOfTheServerIsConfirmedOnceThenThePcIsSignedIn() throws Exception {
        Process server = JobServer.startStandIn();
        try {
            job.logIn();
            // the PC's login page shows a QR code of the server's
            String link = new JSONObject(new String(new URL(AppConfig.host + "/qrcode/new").openStream().readAllBytes(),
                    StandardCharsets.UTF_8)).getJSONObject("data").getString("url");
            CameraFetureBizActivity scan = openScan();
            showCode(scan, link);
            ScanActivity page = Robolectric.buildActivity(ScanActivity.class, JobServer.nextStarted(scan, ScanActivity.class)).setup().get();
            page.findViewById(R.id.web_pager_submit).performClick();
            JobServer.waitUntil(page::isFinishing);
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            String status = new String(new URL(link.replace("/qrlogin.do", "/qrcode/status")).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(status, status.contains("\"status\":\"confirmed\",\"userId\":\"u1\""));

            showCode(openScan(), link);
            JobServer.waitUntil(() -> "扫码登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aProfileCodeOpensTheCardAndPlainTextIsShown() throws Exception {
        CameraFetureBizActivity scan = openScan();
        // the name card of someone outside the company (no colleague of the store has that id) opens as an outside contact
        showCode(scan, "https://card.example/p?yzjfuntion=profile&id=x9_ext");
        Intent card = JobServer.nextStarted(scan, XTUserInfoFragmentNewActivity.class);
        assertEquals("x9_ext", card.getStringExtra("userId"));

        CameraFetureBizActivity again = openScan();
        showCode(again, "会议室 3 的门禁码 2024");
        JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_content);
        assertEquals("会议室 3 的门禁码 2024", message.getText().toString());
    }

    @Test
    public void aPictureWithoutACodeSaysNoneWasFound() throws Exception {
        CameraFetureBizActivity scan = openScan();
        scan.getTitleBar().getTopRightBtn().performClick();
        Intent gallery = JobServer.nextStarted(scan, null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xffffffff);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BMediaFile picked = new BMediaFile();
        picked.setPath(picture.getPath());
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_MEDIA_PICK_DATA", new ArrayList<>(Collections.singletonList(picked))));
        JobServer.waitUntil(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
    }
}
