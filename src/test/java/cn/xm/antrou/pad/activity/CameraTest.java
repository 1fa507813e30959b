/*
 * Robolectric tests for CameraSwitchActivity and VideoMonitor, run against the AppTest centre.
 * DrawnSurface replaces the SurfaceView's holder with one that hands out 100x100 bitmaps and
 * records each frame that is posted, so the tests can check that video was really drawn. The
 * monitor tests reach the centre's port for the stream and commands, and use sockets that are
 * silent or closed to test failures. They cover listing cameras before and after a host switch, a
 * failed answer, the stream and the steering commands, stopping on leave, and the error dialog.
 */
package cn.xm.antrou.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import cn.xm.antrou.pad.testing.AppTest;
import cn.xm.antrou.pad.testing.TextToastShadow;

@Config(shadows = { TextToastShadow.class, CameraTest.DrawnSurface.class })
public class CameraTest extends AppTest {

    /** The host's part of a SurfaceView: a canvas to draw on, and the frames posted. */
    @Implements(SurfaceView.class)
    public static class DrawnSurface extends ShadowSurfaceView {
        /**
         * Static and copy-on-write, so the test thread can read frames while another thread posts
         * them; it is shared by every instance and cleared where a test counts frames.
         */
        static final List<Bitmap> frames = new CopyOnWriteArrayList<Bitmap>();
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            private Bitmap bitmap;

            @Override
            public Canvas lockCanvas(Rect dirty) {
                // A fresh bitmap on each lock keeps each posted frame a separate object.
                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                return new Canvas(bitmap);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Records the bitmap from the latest lockCanvas; the canvas argument itself is not
                // used.
                frames.add(bitmap);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private CameraSwitchActivity cameras(Bundle extras) throws Exception {
        CameraSwitchActivity cameras = Robolectric.buildActivity(CameraSwitchActivity.class, new Intent().putExtras(extras)).setup().get();
        // Waits until a progress dialog has been created and then dismissed, which means the first
        // camera load has finished.
        waitFor(() -> cameras.progressDialog != null && !cameras.progressDialog.isShowing());
        return cameras;
    }

    @Test
    public void camerasOfTheHostAndAfterASwitch() throws Exception {
        CameraSwitchActivity cameras = cameras(login("admin", "123456", 0));
        // The title is the cameras label followed by the count: 2 for the first host, and 1 after
        // the switch.
        assertEquals(app.getString(R.string.cameras) + "2", cameras.titleButton.getText().toString());
        assertEquals(2, cameras.listView.getCount());
        assertEquals("名称：摄像头1", ((TextView) cameras.listView.getChildAt(0).findViewById(R.id.camera_name)).getText().toString());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.host_changed)));

        cameras.findViewById(R.id.button_switch_host).performClick();
        Intent picker = shadowOf(cameras).getNextStartedActivityForResult().intent;
        shadowOf(cameras).receiveResult(picker, 1, new Intent().putExtras(login("admin", "123456", 1)));
        waitFor(() -> cameras.listView.getCount() == 1 && !cameras.progressDialog.isShowing());
        assertEquals(app.getString(R.string.cameras) + "1", cameras.titleButton.getText().toString());
        assertEquals(app.getString(R.string.host_changed), ShadowToast.getTextOfLatestToast());

        shadowOf(cameras.listView).performItemClick(0);
        Intent monitor = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoMonitor.class.getName(), monitor.getComponent().getClassName());
        // The monitor intent carries the password of the tapped camera.
        assertEquals("cam1002", monitor.getStringExtra("camPassword"));
    }

    @Test
    public void aFailedAnswerToastsAndCloses() throws Exception {
        Bundle extras = login("admin", "123456", 0);
        // The centre does not know this operId, so the answer fails, a toast appears and the
        // screen finishes.
        extras.putString("operId", "not-logged-in");
        CameraSwitchActivity cameras = cameras(extras);
        assertTrue(cameras.isFinishing());
        assertEquals(app.getString(R.string.RESULT_CODE_UNDIFINE), ShadowToast.getTextOfLatestToast());
    }

    private static Intent camera(String port) {
        return new Intent().putExtra("camIp", "127.0.0.1").putExtra("camPort", port).putExtra("camUsername", "admin")
                .putExtra("camPassword", "cam1001").putExtra("camResolution", "32").putExtra("camRate", "14");
    }

    // The event times and meta state are 0; the event is sent straight to the surface view.
    private static void touch(VideoMonitor monitor, int action, float x, float y) {
        monitor.findViewById(R.id.SurfaceViewPanel).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void monitorDrawsTheStreamAndSteersTheCamera() throws Exception {
        String port = centre.url().replaceAll(".*:(\\d+)/.*", "$1");
        VideoMonitor monitor = Robolectric.buildActivity(VideoMonitor.class, camera(port)).setup().get();
        waitFor(() -> DrawnSurface.frames.size() >= 2);
        assertFalse(monitor.loadingDialog.isShowing());
        Bitmap frame = DrawnSurface.frames.get(1);
        // A non-zero pixel in the second frame shows that something other than transparent black
        // was drawn.
        assertNotEquals(0, frame.getPixel(5, 5));

        Display display = monitor.getWindowManager().getDefaultDisplay();
        // Four presses each produce a start and a stop command in the order pressed, and the reset
        // item adds one more, nine in all. The left press stays paired although it is released at
        // the centre, and the bottom press is closed by a cancel.
        touch(monitor, MotionEvent.ACTION_DOWN, display.getWidth() / 2, 1);
        touch(monitor, MotionEvent.ACTION_UP, display.getWidth() / 2, 1);
        touch(monitor, MotionEvent.ACTION_DOWN, display.getWidth() - 1, display.getHeight() / 2);
        touch(monitor, MotionEvent.ACTION_UP, display.getWidth() - 1, display.getHeight() / 2);
        touch(monitor, MotionEvent.ACTION_DOWN, 1, display.getHeight() / 2);
        touch(monitor, MotionEvent.ACTION_UP, display.getWidth() / 2, display.getHeight() / 2);
        touch(monitor, MotionEvent.ACTION_DOWN, display.getWidth() / 2, display.getHeight() - 1);
        touch(monitor, MotionEvent.ACTION_CANCEL, display.getWidth() / 2, display.getHeight() - 1);
        shadowOf(monitor).clickMenuItem(R.id.video_reset);
        waitFor(() -> centre.cameraCommands().size() >= 9);
        assertEquals("a press is stopped wherever it ends", Arrays.asList("0", "1", "6", "7", "4", "5", "2", "3", "31"), centre.cameraCommands());

        monitor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(monitor::isFinishing);
    }

    @Test
    public void theMonitorStopsItsStreamWhenLeftAndNeverWaitsForTheCamera() throws Exception {
        String port = centre.url().replaceAll(".*:(\\d+)/.*", "$1");
        // Cleared because the static list still holds frames from earlier monitors.
        DrawnSurface.frames.clear();
        ActivityController<VideoMonitor> shown = Robolectric.buildActivity(VideoMonitor.class, camera(port)).setup();
        waitFor(() -> !DrawnSurface.frames.isEmpty());
        shown.pause().stop().destroy();
        // The first pause lets any frame already in progress land; the count must then stay the
        // same over the next 500 ms, which proves the stream stopped.
        Thread.sleep(300);
        int drawn = DrawnSurface.frames.size();
        Thread.sleep(500);
        assertEquals(drawn, DrawnSurface.frames.size());

        // This socket accepts connections but never answers, so reset and a touch must return
        // within 5 s instead of waiting on the camera.
        try (ServerSocket silent = new ServerSocket(0)) {
            VideoMonitor monitor = Robolectric.buildActivity(VideoMonitor.class, camera(String.valueOf(silent.getLocalPort()))).setup().get();
            long start = System.currentTimeMillis();
            shadowOf(monitor).clickMenuItem(R.id.video_reset);
            touch(monitor, MotionEvent.ACTION_DOWN, 1, monitor.getWindowManager().getDefaultDisplay().getHeight() / 2);
            assertTrue(System.currentTimeMillis() - start < 5000);
        }
        // The silent camera still ends in the error dialog eventually.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void aCameraThatDoesNotAnswerShowsTheErrorDialog() throws Exception {
        // Opening and closing a socket yields a port with nothing listening, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        VideoMonitor monitor = Robolectric.buildActivity(VideoMonitor.class, camera(String.valueOf(closed.getLocalPort()))).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("连接出错啦,请稍候再试试看吧!", shadowOf(error).getTitle().toString());
        // Confirming the error dialog closes the monitor.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(monitor::isFinishing);
    }
}
