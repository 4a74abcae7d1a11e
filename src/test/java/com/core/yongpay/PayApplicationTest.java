package com.core.yongpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import fox.core.util.DeviceIdGenerator;
import fox.core.util.NetworkUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tech.belnevex.core.ContextPool;
import tech.belnevex.core.EngineStageTest;
import tech.belnevex.core.WeexActivity;

@RunWith(RobolectricTestRunner.class)
public class PayApplicationTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final String deviceId = DeviceIdGenerator.readDeviceId(app);

  @Before
  public void startApp() throws Exception {
    // Callers pay from a screen of the started app.
    EngineStageTest.startApp();
  }

  /** The data param of the pay stage that the call opened in WeexActivity. */
  static JSONObject awaitPayStage(Application app) throws Exception {
    Intent intent = null;
    for (int i = 0; i < 500 && intent == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      intent = shadowOf(app).getNextStartedActivity();
      Thread.sleep(intent == null ? 10 : 0);
    }
    assertNotNull("no stage opened", intent);
    assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
    ContextPool.MADContext context = ContextPool.sharedPool().get(intent.getExtras());
    assertEquals("main.vue", intent.getStringExtra("__Name"));
    return new JSONObject(context.getParam("data"));
  }

  @Test
  public void beginStartPayOpensPayStageForMerchant() throws Exception {
    PayApplication.INSTANCE.beginStartPay(app, "M&=001");
    JSONObject data = awaitPayStage(app);
    assertEquals("M&=001", data.getString("MerchantNo"));
    assertEquals(deviceId, data.getString("Termnld"));
    assertTrue(data.getBoolean("ShowLeftBtn"));
    assertEquals(3, data.length());
  }

  @Test
  public void getBalanceOpensPayStageWithAccountAndDevice() throws Exception {
    PayApplication.INSTANCE.getBalance(app, "6222 0001", "BAL");
    JSONObject data = awaitPayStage(app);
    assertEquals("6222 0001", data.getString("acctNo"));
    assertEquals("BAL", data.getString("appCode"));
    assertEquals(deviceId, data.getString("imei"));
    assertEquals(NetworkUtil.getLocalIP(), data.optString("ip", null));
    assertEquals(NetworkUtil.getMacAddress(), data.optString("mac", null));
  }

  @Test
  public void getRentLoansAddsDeviceFieldsToCallersJson() throws Exception {
    JSONObject request = new JSONObject().put("amount", "100").put("ShowLeftBtn", false);
    PayApplication.INSTANCE.getRentLoans(app, request);
    JSONObject data = awaitPayStage(app);
    assertEquals("100", data.getString("amount"));
    assertTrue(data.getBoolean("ShowLeftBtn"));
    assertEquals(deviceId, data.getString("TermnId"));
    assertEquals(deviceId, data.getString("imei"));
    assertEquals(request.toString(), data.toString());
  }
}
