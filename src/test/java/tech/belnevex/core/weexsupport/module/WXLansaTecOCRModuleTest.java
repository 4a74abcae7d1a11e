/*
 * Drives the OCR module from a Weex instance on a plain Activity. setLicence followed by
 * ocrOpenCamera (ID card, side chosen by a JSON flag) or ocrBankCardOpenCamera starts OcrActivity,
 * whose chosen card type is read back through Builder.getCwOcrConfig(). Tests push results into
 * the screen's callbacks and check the JSON strings the module answers: saved file path, scaled
 * base64 JPEG and recognised fields. They also check that these values never reach the log. Other
 * tests cover a missing licence or params, denied permission, offline recognition and zoomToSize.
 */
package tech.belnevex.core.weexsupport.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.yanzhenjie.permission.PermissionActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import cn.lansatec.libproject.Builder;
import cn.lansatec.libproject.OcrActivity;
import cn.lansatec.libproject.callback.CardCaptureCallback;
import cn.lansatec.libproject.config.CwOcrConfig;
import cn.lansatec.sdk.entity.ocr.BankCardInfo;
import cn.lansatec.sdk.entity.ocr.CardInfo;
import cn.lansatec.sdk.entity.ocr.IdCardInfo;
import tech.belnevex.core.R;

@RunWith(RobolectricTestRunner.class)
public class WXLansaTecOCRModuleTest {

    /**
     * The three permissions the module asks for; granting them up front skips the permission
     * screens.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity page;
    private WXLansaTecOCRModule module;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // setup runs the page through create, start and resume, so it can start activities.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        // The page's Weex instance hands out the module registered at app start.
        module = (WXLansaTecOCRModule) new WXSDKInstance(page).getModule("WXLansaTecOCRModule");
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Opens the OcrActivity the module started, as the system would. */
    private OcrActivity openStarted() {
        // Removes the intent it returns, so a second call sees the next started activity or fails.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(OcrActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OcrActivity.class, intent).setup().get();
    }

    /**
     * A blank JPEG whose size alone matters, for the scaling checks.
     */
    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * decodeByteArray gives null for bytes that are not an image, so a later getWidth would fail.
     */
    private static Bitmap decodeBase64(JSONObject result) {
        byte[] data = Base64.decode(result.getString("base64"), Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Every answer is expected to be a JSON string; any other payload fails the cast.
     */
    private JSONObject answer(int i) {
        return JSON.parseObject((String) answers.get(i));
    }

    /**
     * Scans every captured log message and fails with that message when it contains any given
     * value.
     */
    private static void assertNotLogged(String... values) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String value : values) {
                assertFalse(item.msg, item.msg.contains(value));
            }
        }
    }

    @Test
    public void emblemSideOpensOcrScreenWhichTheLicenceRefusalClosesAndBackCancels() {
        grant();
        module.setLicence("licence", "false");
        module.ocrOpenCamera("{\"flag\":\"back\"}", answers::add);

        OcrActivity ocr = openStarted();
        // The "back" flag selects card type 1.
        assertEquals(1, Builder.getCwOcrConfig().getCardType());
        OcrActivity.MaskView mask = ocr.findViewById(R.id.cw_ocr_maskview);
        assertEquals(ocr.getString(R.string.cw_ocr_idcard_back_top_tips) + "\n"
                + ocr.getString(R.string.cw_ocr_idcard_back_bottom_tips), mask.getContentDescription());
        // The SDK refuses the licence: onCaptureFail(-701) closes the screen and the page hears nothing.
        assertTrue(ocr.isFinishing());
        // The refusal closed the screen without answering, so answers is still empty.
        assertTrue(answers.isEmpty());

        ocr.findViewById(R.id.cw_ocr_back_portrait).performClick();
        // The back button answers a cancel whose errorCode is the string "-1", not a number.
        assertEquals("{\"errorCode\":\"-1\",\"errorMsg\":\"操作被取消\"}", answers.get(0));
    }

    @Test
    public void bankCardCaptureAndRecognitionReachThePage() {
        grant();
        module.setLicence("licence", "true");
        module.ocrBankCardOpenCamera(answers::add, "true");

        OcrActivity ocr = openStarted();
        assertEquals(2, Builder.getCwOcrConfig().getCardType());
        // After this call the change-card-type control on the screen is visible.
        assertEquals(View.VISIBLE, ocr.findViewById(R.id.cw_ocr_change_card_type).getVisibility());
        // Behind the licence check: the SDK's results enter the screen's callbacks.
        ocr.onCardCapture(new CardInfo(jpeg(960, 540), 2));
        // Capture is answered first and recognition second, so answer(0) is the capture and
        // answer(1) the recognition.
        ocr.onBankCardRecog(new BankCardInfo(jpeg(960, 540), "6222020000000000", "工商银行", "牡丹卡", "借记卡"));

        assertEquals(2, answers.size());
        // Saving was asked for in setLicence.
        File saved = new File(answer(0).getString("path"));
        assertTrue(saved.getPath(), saved.getName().startsWith("银行卡") && saved.isFile());
        // A 960x540 capture is sent 480 px wide.
        assertEquals(480, decodeBase64(answer(0)).getWidth());
        JSONObject recognised = answer(1);
        assertEquals(480, decodeBase64(recognised).getWidth());
        assertEquals("6222020000000000", recognised.getString("cardNum"));
        assertEquals("工商银行", recognised.getString("bankName"));
        assertEquals("牡丹卡", recognised.getString("cardName"));
        assertEquals("借记卡", recognised.getString("cardType"));
        // Neither the card number nor the image data appears in any log message.
        assertNotLogged("6222020000000000", recognised.getString("base64"));
    }

    @Test
    public void recognisedPortraitSideIsSavedAndSentWithItsFields() {
        grant();
        module.setLicence("licence", "true");
        module.ocrOpenCamera("{\"flag\":\"front\"}", answers::add);
        OcrActivity ocr = openStarted();

        // The last three arguments are null for a portrait-side result.
        ocr.onIdCardRecog(new IdCardInfo(jpeg(400, 250), 0, "张三", "男", "汉", "19900101",
                "北京市东城区", "110101199001010011", null, null, null));

        JSONObject result = answer(0);
        File saved = new File(result.getString("path"));
        assertTrue(saved.getPath().endsWith(".jpg") && saved.isFile());
        // A 400x250 image is sent at its own 400 px width, not enlarged.
        assertEquals(400, decodeBase64(result).getWidth());
        assertEquals("张三", result.getString("name"));
        assertEquals("男", result.getString("gender"));
        assertEquals("汉", result.getString("nation"));
        assertEquals("19900101", result.getString("birth"));
        assertEquals("北京市东城区", result.getString("address"));
        assertEquals("110101199001010011", result.getString("idNumber"));
        // No name, address, ID number or image data is logged.
        assertNotLogged("110101199001010011", "张三", "北京市东城区", result.getString("base64"));
    }

    @Test
    public void flagChoosesTheCardSide() {
        grant();
        // A null second argument is accepted.
        module.setLicence("licence", null);
        String[] params = {"{\"flag\":\"front\"}", "{\"flag\":\"back\"}", "{}", "{\"flag\":\"side\"}"};
        // Expected card types per flag: front 0, back 1, no flag 0, unknown "side" 0; only "back"
        // chooses the emblem side.
        int[] sides = {0, 1, 0, 0};
        for (int i = 0; i < params.length; i++) {
            module.ocrOpenCamera(params[i], answers::add);
            assertEquals(params[i], sides[i], Builder.getCwOcrConfig().getCardType());
        }
    }

    @Test
    public void noLicenceOrNoParamsStartsNothing() {
        grant();
        // An empty licence blocks both the ID card and the bank card calls.
        module.setLicence("", "true");
        module.ocrOpenCamera("{\"flag\":\"front\"}", answers::add);
        module.ocrBankCardOpenCamera(answers::add, null);
        module.setLicence("licence", "true");
        // Empty params start nothing even with a licence set.
        module.ocrOpenCamera("", answers::add);

        // No screen was started and no answer was sent by any of the calls above.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void deniedPermissionAnswersEmptyString() {
        module.setLicence("licence", "true");
        module.ocrBankCardOpenCamera(answers::add, null);

        // AndPermission's own screen finds no rationale to show, then asks; the user denies for good.
        Robolectric.buildActivity(PermissionActivity.class, shadowOf(page).getNextStartedActivity()).create();
        // The second PermissionActivity intent carries the permissions under
        // KEY_INPUT_PERMISSIONS; -1 in the result is PERMISSION_DENIED for all three.
        Intent request = shadowOf(page).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        Robolectric.buildActivity(PermissionActivity.class, request).create().get()
                .onRequestPermissionsResult(0, asked, new int[]{-1, -1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the settings advice, then an idle to deliver the answer posted to
        // the main thread.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The single answer is an empty string.
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void offlineRecognitionFailsWith706WithoutOpening() {
        final List<Integer> codes = new ArrayList<>();
        // The config is built directly, not through the module; with online recognition off,
        // startActivty reports -706 through onCaptureFail and starts nothing.
        new CwOcrConfig().onlineRecog(false).cardCaptureCallback(new CardCaptureCallback() {
            @Override
            public void onCardCaptureCallback(CardInfo cardInfo, String filePath) {
            }

            @Override
            public void onCaptureFail(int errorCode) {
                codes.add(errorCode);
            }

            @Override
            public void onCaptureCancel() {
            }
        }).startActivty(page);

        // Only onCaptureFail was called, and only once.
        assertEquals("[-706]", codes.toString());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void zoomToSizeBoundsTheLongSide() {
        // Landscape images are bounded by 480 px of width, portrait ones by 800 px of height.
        int[][] cases = {{1920, 1080, 480}, {1000, 600, 500}, {600, 1700, 300}, {500, 500, 500}, {400, 700, 400}};
        // Each row holds the source width, the source height and the width expected after
        // zoomToSize; the 500x500 and 400x700 inputs keep their widths.
        for (int[] c : cases) {
            // zoomToSize returns encoded image bytes, which must decode back into a bitmap.
            byte[] out = module.zoomToSize(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888));
            Bitmap zoomed = BitmapFactory.decodeByteArray(out, 0, out.length);
            assertNotNull(zoomed);
            assertEquals(c[0] + "x" + c[1], c[2], zoomed.getWidth());
        }
    }
}
