/*
 * Robolectric tests of the library's Camera1 wrappers, CwSurfaceCamera, CwCameraView and
 * FaceTrackPreview, run against DeviceCamera, a shadow that makes the emulated camera act more
 * like a device. setUp provides two cameras (id 0 back at 90°, id 1 front at 270°) and four
 * preview sizes, and tests may replace both before opening a camera. Results are read through
 * Bridge and through last(), the camera opened most recently. frame() pushes one fake buffer
 * through that camera so the size, format, angle and mirror the code reports can be checked.
 */
package cn.lansatec.libproject.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.ViewGroup;

import cn.lansatec.libproject.camera.preview.FaceTrackPreview;
import cn.lansatec.sdk.entity.live.FaceDetectFrame;
import cn.lansatec.sdk.entity.live.FaceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import tech.belnevex.core.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CwCameraViewTest.DeviceCamera.class)
public class CwCameraViewTest {

    /**
     * Robolectric's camera with chosen preview sizes, continuous focus and a JPEG capture, as a
     * device has: parameters are copies, and focusing fails without a preview.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Each camera opened since setUp cleared the list, in order; last() reads the newest.
         */
        static final List< Camera > opened = new ArrayList<>();
        /**
         * Comma-separated WxH sizes reported as supported. getParameters reads this field on each
         * call, so a change applies to later reads.
         */
        static String previewSizes;
        @RealObject
        private Camera camera;

        @Implementation
        protected static Camera open(int id) {
            Camera camera = ShadowCamera.open(id);
            opened.add(camera);
            return camera;
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            params.set("preview-size-values", previewSizes);
            params.set("focus-mode-values", "auto,continuous-picture");
            // A device returns a new Parameters object on each call, so edits to it matter only
            // once passed back to setParameters. The copy, built through the non-public
            // constructor and filled from the flattened text, reproduces that.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, camera));
            copy.unflatten(params.flatten());
            return copy;
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Matches a device, where autoFocus throws without a running preview; the focus tests
            // depend on it.
            if (!isPreviewing()) {
                throw new RuntimeException("autoFocus failed");
            }
            super.autoFocus(callback);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and with two fixed bytes, so tests can compare
            // the picture exactly.
            jpeg.onPictureTaken(new byte[] {1, 2}, camera);
        }
    }

    /**
     * Records what the camera reports: open and close counts, the last picture, and the width,
     * height, format, angle and mirror of the last frame.
     */
    static class Bridge implements CwCameraView.CallbackBridge {
        int opens;
        int closes;
        byte[] picture;
        int[] frame;

        public void onCameraOpened() {
            opens++;
        }

        public void onCameraClosed() {
            closes++;
        }

        public void onPictureTaken(byte[] data) {
            picture = data;
        }

        public void onPreviewFrame(byte[] data, int width, int height, int format, int angle, int mirror) {
            frame = new int[] {width, height, format, angle, mirror};
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        DeviceCamera.opened.clear();
        // With no size or ratio requested, the tests expect 640x480 from this list.
        DeviceCamera.previewSizes = "640x480,800x480,1280x720,1920x1080";
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // A resumed activity gives the views a window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Camera last() {
        return DeviceCamera.opened.get(DeviceCamera.opened.size() - 1);
    }

    private CwSurfaceCamera camera(Bridge bridge) {
        CwSurfaceCamera camera = new CwSurfaceCamera(activity);
        camera.setCallbackBridge(bridge);
        return camera;
    }

    /** Sends one frame from the open camera and returns what the bridge got. */
    private static int[] frame(Bridge bridge) {
        // Four bytes are enough because only the reported numbers are checked, not the image.
        shadowOf(last()).invokePreviewCallback(new byte[4]);
        return bridge.frame;
    }

    @Test
    public void viewFromXmlPreviewsFramesAndReleasesOnStop() {
        final int[][] got = new int[1][];
        // The attributes ask for the back camera at 1280:720; the anonymous subclass records what
        // onPreviewCallback receives.
        CwCameraView view = new CwCameraView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cwFacing, "cwBack").addAttribute(R.attr.cwPreviewSize, "1280:720").build()) {
            @Override
            protected void onPreviewCallback(byte[] yuv, int width, int height, int format, int angle, int mirror) {
                got[0] = new int[] {yuv.length, width, height, format, angle, mirror};
            }
        };
        activity.setContentView(view);
        view.start();

        Camera camera = last();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // Of the two focus modes the shadow offers, the view picks continuous-picture.
        assertEquals("continuous-picture", camera.getParameters().getFocusMode());
        shadowOf(camera).invokePreviewCallback(new byte[6]);
        // 6 is the buffer's length and 1280x720 the requested size; angle 3 with mirror 2 match
        // the back camera at 90 in the table of angleAndMirrorFollowFacingAndOrientation.
        assertArrayEquals(new int[] {6, 1280, 720, 5, 3, 2}, got[0]);

        view.stop();
        // stop() releases the camera, not only the preview.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void faceTrackPreviewWithBeautyReportsRefusedLicenceAndReleasesOnDetach() throws Exception {
        FaceTrackPreview preview = new FaceTrackPreview(activity, null);
        preview.enableBeauty("beauty-model");
        // With beauty on, the preview holds two child views.
        assertEquals(2, preview.getChildCount());
        // Attaching the preview to the window is what opens the camera and starts the preview;
        // start() is never called.
        activity.setContentView(preview);
        Camera camera = last();
        assertTrue(shadowOf(camera).isPreviewing());

        final int[] code = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        preview.setFaceTrackCallback(new FaceTrackPreview.FaceTrackCallback() {
            public void initResult(int result) {
                code[0] = result;
                done.countDown();
            }

            public void faceCountChange(FaceInfo face, int number, FaceDetectFrame frame, int newCount) {
            }

            public void faceStatus(int status, FaceDetectFrame frame) {
            }
        });
        // initResult comes from another thread, so the test waits on a latch for up to 5 s.
        preview.setLicence("any");
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(20008, code[0]);
        // Frames after the refusal go to the beauty path only.
        assertNull(ReflectionHelpers.getField(preview, "faceDetectSdk"));
        // Frames must keep flowing without a detector and without throwing.
        for (int i = 0; i < 11; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[4]);
        }

        ((ViewGroup) preview.getParent()).removeView(preview);
        // Removing the view from its parent detaches it, which releases the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(ReflectionHelpers.getField(preview, "faceDetectSdk"));
    }

    @Test
    public void previewSizeFollowsRequestedSizeOrAspectRatio() {
        Bridge bridge = new Bridge();
        CwSurfaceCamera camera = camera(bridge);
        camera.start();
        // With nothing requested, the first frame is 640x480.
        assertArrayEquals(new int[] {640, 480}, new int[] {frame(bridge)[0], bridge.frame[1]});
        // A requested size takes the nearest supported one.
        camera.setResolutionSize(new Size(1000, 600));
        // 800x480 is nearer to 1000x600 than 1280x720 is, both in width (200 against 280) and in
        // area (216000 against 321600).
        assertEquals(800, frame(bridge)[0]);
        // An exact ratio takes its largest size.
        camera.setAspectRatio(AspectRatio.of(16, 9));
        // 1280x720 and 1920x1080 are both 16:9, so the 1920-wide size is expected.
        assertEquals(1920, frame(bridge)[0]);

        // With no size of that ratio, the nearest ratio wins: 16:9 is nearer 5:3 than 4:3.
        DeviceCamera.previewSizes = "640x480,800x480";
        Bridge other = new Bridge();
        CwSurfaceCamera second = camera(other);
        second.setAspectRatio(AspectRatio.of(16, 9));
        second.start();
        // 16/9 is about 1.78: 0.11 from 800/480 (about 1.67) but 0.44 from 640/480 (about 1.33).
        assertEquals(800, frame(other)[0]);
    }

    @Test
    public void angleAndMirrorFollowFacingAndOrientation() {
        // {facing, sensor orientation, display orientation, angle, mirror}
        int[][] cases = {{1, 270, 90, 3, 1}, {1, 90, 270, 1, 1}, {0, 90, 90, 3, 2}, {0, 180, 180, 2, 2}, {0, 0, 0, 0, 2}};
        // Both cameras get the same sensor orientation, so facing alone decides which one opens.
        for (int[] c : cases) {
            ShadowCamera.clearCameraInfo();
            addCamera(0, 0, c[1]);
            addCamera(1, 1, c[1]);
            Bridge bridge = new Bridge();
            CwSurfaceCamera camera = camera(bridge);
            camera.setFacing(c[0]);
            camera.start();
            // Display orientation is the sensor value for the back camera and (360 − sensor) % 360
            // for the front one; for example, front 270 gives 90.
            assertEquals(c[2], shadowOf(last()).getDisplayOrientation());
            int[] frame = frame(bridge);
            // In the table, angle is sensor/90 for the front camera and ((360 − sensor) % 360)/90
            // for the back one, so back 90 gives 3; mirror is 1 for front and 2 for back.
            assertArrayEquals(new int[] {c[3], c[4]}, new int[] {frame[3], frame[4]});
            // Stopped so that the next case opens its own camera.
            camera.stop();
        }

        // These single-camera models report front frames unmirrored.
        ShadowBuild.setModel("ATH-AL00");
        ShadowCamera.clearCameraInfo();
        addCamera(0, 1, 270);
        Bridge bridge = new Bridge();
        camera(bridge).start();
        assertEquals(0, frame(bridge)[4]);
    }

    @Test
    public void opensTheCameraOfTheFacingAndReleasesItWhenStartFails() {
        ShadowCamera.clearCameraInfo();
        // The ids are reversed from setUp, so facing back must pick id 1: the camera is chosen by
        // facing, not by id.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        Bridge failing = new Bridge() {
            @Override
            public void onCameraOpened() {
                // Only the first open fails, as if the view went away mid-start; later opens count
                // normally.
                if (++opens == 1) {
                    throw new IllegalStateException("view gone");
                }
            }
        };
        CwSurfaceCamera camera = camera(failing);
        camera.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        // start() returns false instead of throwing, and the camera it opened is released rather
        // than left held.
        assertFalse(camera.start());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(last()).isReleased());

        // The retry opens the camera again and previews, keeping the back facing.
        assertTrue(camera.start());
        assertTrue(shadowOf(last()).isPreviewing());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, camera.getFacing());
    }

    @Test
    public void changesReopenAnOpenCameraOnly() {
        Bridge bridge = new Bridge();
        CwSurfaceCamera camera = camera(bridge);
        camera.setFacing(0);
        // Before start(), setFacing only records the choice; nothing opens.
        assertEquals(0, bridge.opens);
        camera.start();
        Camera first = last();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        camera.setFacing(1);
        // On an open camera, a facing change closes it and opens the other one, so opens reach 2.
        assertTrue(shadowOf(first).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(2, bridge.opens);
        camera.setAspectRatio(AspectRatio.of(4, 3));
        // A new ratio reopens the camera too, so opens reach 3.
        assertEquals(3, bridge.opens);
        // 640:480 reduces to 4:3, the ratio in use, and 480x640 has the same area as 640x480, so
        // neither call reopens.
        camera.setAspectRatio(AspectRatio.of(640, 480));
        // Same area counts as the same size.
        camera.setResolutionSize(new Size(480, 640));
        assertEquals(3, bridge.opens);
        // Two closes, one per reopen; the camera that is still open is not counted.
        assertEquals(2, bridge.closes);
    }

    @Test
    public void takePictureWaitsForFocusAndResumesPreview() {
        Bridge bridge = new Bridge();
        CwSurfaceCamera camera = camera(bridge);
        camera.start();
        camera.setAutoFocus(true);
        camera.takePicture();
        // With focus on, the capture waits for the focus result, so there is no picture yet.
        assertNull(bridge.picture);

        // A finished focus triggers the JPEG capture, and the preview then runs again at 640 wide.
        shadowOf(last()).invokeAutoFocusCallback(true, last());
        assertArrayEquals(new byte[] {1, 2}, bridge.picture);
        assertTrue(shadowOf(last()).isPreviewing());
        assertEquals(640, frame(bridge)[0]);

        // Focus turned off captures at once; the setting survives a reopen.
        camera.setAutoFocus(false);
        bridge.picture = null;
        camera.takePicture();
        // With focus off, the picture is there right after takePicture().
        assertArrayEquals(new byte[] {1, 2}, bridge.picture);
        camera.setAutoFocus(true);
        camera.stop();
        camera.start();
        assertEquals("continuous-picture", last().getParameters().getFocusMode());
    }

    @Test
    public void focusRequestsGoOnAfterACancelledOrFailedOne() {
        Bridge bridge = new Bridge();
        CwSurfaceCamera camera = camera(bridge);
        camera.start();
        camera.setAutoFocus(true);
        camera.focus();
        // focus() sends an autoFocus request to the running camera.
        assertTrue(shadowOf(last()).hasRequestedAutoFocus());
        // Stopping cancels the pending request, whose callback never comes.
        camera.stop();
        camera.start();
        camera.focus();
        // A new request after the restart shows that the cancelled one did not block later
        // requests.
        assertTrue(shadowOf(last()).hasRequestedAutoFocus());

        camera.surfaceDestroyed(camera.getHolder());
        // With the surface destroyed, this is the failed request the test is named for; it must
        // not throw.
        camera.focus();
        camera.startCameraPreview();
        camera.focus();
        // Once startCameraPreview() runs again, focus() sends a new request.
        assertTrue(shadowOf(last()).hasRequestedAutoFocus());
    }
}
