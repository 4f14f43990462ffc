/*
 * Drives the scan screen under Robolectric. setUp starts and logs in a JobServer, grants the
 * camera permission, registers one camera and gives the media player empty info. openScan builds
 * the screen from its shortcut intent and calls each surface callback by hand. showCode then feeds
 * the screen camera frames built from a drawn QR code until a condition given by the test holds.
 * The tests follow what a read code leads to: the PC login against a separate server process, a
 * login code of another host, a profile card, plain text, a picture without a code, and the decode
 * thread across pause and resume.
 */
package com.galvonex.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.galvonex.contact.xtuserinfo.XTUserInfoFragmentNewActivity;
import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.qrcode.util.QrCodeImageCreator;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/** The scan screen (the scan_dyn shortcut): codes read by the camera or from a picture, and the PC login they lead to. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.logIn();
        // With CAMERA granted up front, the test never has to answer a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // One camera with default info is registered, so the screen has a camera 0 to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Each data source given to the media player gets an empty MediaInfo, so the screen's
        // sound can be prepared under Robolectric.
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
        // Robolectric's fake surface never creates itself, so each registered callback is told by
        // hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /**
     * The camera shows the code of the text, frame after frame as a phone held to it does, until the scan has read it
     * (read answers true). The code's reader misses the frames of some codes at some sizes and turns (a code in fifty
     * drawn straight at the frame's full height), and the screen then waits for the next frame: the next one holds the
     * code turned a quarter, then straight and larger.
     */
    private static void showCode(CameraFetureBizActivity scan, String text, Callable<Boolean> read) throws Exception {
        // Frames are built at the preview size that the camera parameters report.
        Camera camera = scan.cameraController.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int shot = 0; shot < 8; shot++) {
            // The side grows every two shots, and each size is tried straight and then turned.
            // With a preview height of 480, shots 0 and 1 use 120, shots 2 and 3 use 240, shots 4
            // and 5 use 360, and shots 6 and 7 use 480.
            int side = size.height / 4 * (shot / 2 + 1);
            Bitmap code = QrCodeImageCreator.createQrBitmap(text, side, side, null);
            int[] pixels = new int[side * side];
            // Pixels are copied out row by row with a stride of one side.
            code.getPixels(pixels, 0, side, 0, 0, side, side);
            // the frame's luminance: white around the code, in its middle
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // The frame follows the camera's YUV preview layout: one luminance byte per pixel,
            // then half as many colour bytes. Only the luminance part is filled white; the colour
            // part stays zero.
            Arrays.fill(frame, 0, size.width * size.height, (byte) 0xff);
            // The code is centred in the frame. With a 640x480 preview and a side of 240, left is
            // 200 and top is 120.
            int left = (size.width - side) / 2;
            int top = (size.height - side) / 2;
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Even shots copy the code straight. Odd shots write source (x, y) to frame
                    // row top+x and column left+side-1-y, which turns the code a quarter. With a
                    // side of 120, source (0, 0) lands at row top and column left+119, so the
                    // top-left corner moves to the top-right.
                    int at = shot % 2 == 0 ? (top + y) * size.width + left + x : (top + x) * size.width + left + side - 1 - y;
                    // Only the low byte of the ARGB pixel, its blue channel, is kept. For a
                    // black-and-white code this equals the brightness.
                    frame[at] = (byte) (pixels[y * side + x] & 0xff);
                }
            }
            // The frame goes to the preview callback that the screen registered, as a real camera
            // frame would.
            shadowOf(camera).invokePreviewCallback(frame);
            // the screen reads the frame in the background: what it does with the code shows, or it waits for the next
            for (int i = 0; i < 50 && !read.call(); i++) {
                // Each round advances the main looper 100 ms and sleeps 50 ms of real time, for up
                // to 50 rounds. This gives the background decode and the result it posts about two
                // and a half seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // If the condition still fails, the loop goes on to the next frame, which is turned or
            // larger.
            if (read.call()) {
                return;
            }
        }
        // A last wait on the condition after all eight frames.
        JobServer.waitUntil(read);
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
            showCode(scan, link, () -> JobServer.standInOutput().contains("POST /qrlogin.do"));
            Intent confirm = JobServer.nextStarted(scan, ScanActivity.class);
            assertNotNull(JobServer.standInOutput(), confirm);
            ScanActivity page = Robolectric.buildActivity(ScanActivity.class, confirm).setup().get();
            // Submitting on the confirm page finishes it and shows the success toast.
            page.findViewById(R.id.web_pager_submit).performClick();
            JobServer.waitUntil(page::isFinishing);
            assertEquals(JobServer.standInOutput(), "登录成功", ShadowToast.getTextOfLatestToast());
            // The status URL is the same link with its path replaced, so its query, including the
            // key, is kept.
            String status = new String(new URL(link.replace("/qrlogin.do", "/qrcode/status")).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(status, status.contains("\"status\":\"confirmed\",\"userId\":\"u1\""));

            // Scanning the same code a second time is expected to end in the failure toast: the
            // code confirms only once.
            showCode(openScan(), link, () -> "扫码登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.destroy();
        }
    }

    @Test
    public void aPcLoginCodeOfAnotherHostGetsNeitherTheTokenNorTheUserName() throws Exception {
        // the same machine by another name: a host that is not the app's server
        String other = AppConfig.host.contains("localhost") ? AppConfig.host.replace("localhost", "127.0.0.1")
                : AppConfig.host.replace("127.0.0.1", "localhost");
        // sent is evaluated again at each call and gives the qrlogin requests recorded up to that
        // point.
        Callable<List<RecordedRequest>> sent = () -> job.requests.stream()
                .filter(r -> r.getPath().startsWith("/qrlogin.do")).collect(Collectors.toList());
        CameraFetureBizActivity scan = openScan();
        showCode(scan, other + "/qrlogin.do?key=k1", () -> shadowOf(scan).peekNextStartedActivity() != null);
        // The scan sends exactly one qrlogin request, and that request carries no openToken
        // header.
        assertEquals(1, sent.call().size());
        assertNull(sent.call().get(0).getHeader("openToken"));
        ScanActivity page = Robolectric.buildActivity(ScanActivity.class, JobServer.nextStarted(scan, ScanActivity.class)).setup().get();
        page.findViewById(R.id.web_pager_submit).performClick();
        JobServer.waitUntil(page::isFinishing);
        assertEquals("扫码登录失败，请重试", ShadowToast.getTextOfLatestToast());
        // Confirming sends no second qrlogin request to this host; the page only shows the failure
        // toast.
        assertEquals(1, sent.call().size());
    }

    @Test
    public void aProfileCodeOpensTheCardAndPlainTextIsShown() throws Exception {
        CameraFetureBizActivity scan = openScan();
        // the name card of someone outside the company (no colleague of the store has that id) opens as an outside contact
        showCode(scan, "https://card.example/p?yzjfuntion=profile&id=x9_ext", () -> shadowOf(scan).peekNextStartedActivity() != null);
        // The card is opened with the code's id parameter as its userId extra.
        Intent card = JobServer.nextStarted(scan, XTUserInfoFragmentNewActivity.class);
        assertEquals("x9_ext", card.getStringExtra("userId"));

        // A fresh scan screen reads the second code.
        CameraFetureBizActivity again = openScan();
        // Text that is not a link is shown in a dialog, and its content view holds the exact text.
        showCode(again, "会议室 3 的门禁码 2024", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_content);
        assertEquals("会议室 3 的门禁码 2024", message.getText().toString());
    }

    @Test
    public void aPictureWithoutACodeSaysNoneWasFound() throws Exception {
        CameraFetureBizActivity scan = openScan();
        // The title bar's right button opens the picker, and the test takes the intent it started
        // in order to answer it.
        scan.getTitleBar().getTopRightBtn().performClick();
        Intent gallery = JobServer.nextStarted(scan, null);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wall.png");
        Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        white.eraseColor(0xffffffff);
        // The white picture is written to the cache as a PNG, so the screen decodes a real file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BMediaFile picked = new BMediaFile();
        picked.setPath(picture.getPath());
        // The picked file goes back under EXTRA_MEDIA_PICK_DATA as an ArrayList holding one
        // BMediaFile.
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_MEDIA_PICK_DATA", new ArrayList<>(Collections.singletonList(picked))));
        JobServer.waitUntil(() -> "未识别到二维码".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long decodeThreads() {
        // Counts the live threads named qr-decode in the whole JVM. The tests compare against a
        // count taken first, so threads left by earlier tests do not matter.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("qr-decode")).count();
    }

    @Test
    public void theScanScreenLeftStopsItsDecodeThreadAndStartsOneAgainWhenBack() throws Exception {
        long before = decodeThreads();
        ActivityController<CameraFetureBizActivity> scan = Robolectric.buildActivity(CameraFetureBizActivity.class,
                new Intent(Intent.ACTION_VIEW, null, RuntimeEnvironment.getApplication(), CameraFetureBizActivity.class)).setup();
        // setup() creates and resumes the screen, which adds exactly one decode thread.
        assertEquals(before + 1, decodeThreads());
        scan.pause();
        // The thread ends after the pause without blocking it, so the test waits for the count to
        // drop back.
        JobServer.waitUntil(() -> decodeThreads() == before);
        scan.resume();
        // On resume a new decode thread is already running when resume() returns.
        assertEquals(before + 1, decodeThreads());
    }
}
