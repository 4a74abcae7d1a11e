/*
 * Checks that each PayApplication entry point opens the same pay stage and what its data param
 * carries. Every test first starts the app through EngineStageTest, then calls PayApplication,
 * then uses awaitPayStage to take the next started screen intent, look up its stage context and
 * parse the data JSON. The expected device id is read from the same Robolectric application that
 * PayApplication receives.
 */
package com.core.yongpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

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
  /**
   * Read once per test instance and used as the expected value of every device-id field below.
   */
  private final String deviceId = DeviceIdGenerator.readDeviceId(app);

  @Before
  public void startApp() throws Exception {
    // Callers pay from a screen of the started app.
    EngineStageTest.startApp();
  }

  /** The data param of the pay stage that the call opened in WeexActivity. */
  static JSONObject awaitPayStage() throws Exception {
    // Consumes the next started intent from the shadow queue, so each call sees only the screen
    // opened since the previous one.
    Intent intent = EngineStageTest.awaitScreen();
    assertEquals(WeexActivity.class.getName(), intent.getComponent().getClassName());
    // The stage context is found from the intent's extras alone, before any activity is built.
    ContextPool.MADContext context = ContextPool.sharedPool().get(intent.getExtras());
    assertEquals("main.vue", intent.getStringExtra("__Name"));
    return new JSONObject(context.getParam("data"));
  }

  @Test
  public void beginStartPayOpensPayStageForMerchant() throws Exception {
    PayApplication.INSTANCE.beginStartPay(app, "M&=001");
    JSONObject data = awaitPayStage();
    assertEquals("M&=001", data.getString("MerchantNo"));
    assertEquals(deviceId, data.getString("Termnld"));
    assertTrue(data.getBoolean("ShowLeftBtn"));
    // Three keys means beginStartPay adds nothing beyond merchant, terminal id and the back-button
    // flag.
    assertEquals(3, data.length());
  }

  @Test
  public void getBalanceOpensPayStageWithAccountAndDevice() throws Exception {
    PayApplication.INSTANCE.getBalance(app, "6222 0001", "BAL");
    JSONObject data = awaitPayStage();
    assertEquals("6222 0001", data.getString("acctNo"));
    assertEquals("BAL", data.getString("appCode"));
    assertEquals(deviceId, data.getString("imei"));
    // optString with a null default makes a missing key compare equal when NetworkUtil returns
    // null.
    assertEquals(NetworkUtil.getLocalIP(), data.optString("ip", null));
    assertEquals(NetworkUtil.getMacAddress(), data.optString("mac", null));
  }

  @Test
  public void getRentLoansAddsDeviceFieldsToCallersJson() throws Exception {
    JSONObject request = new JSONObject().put("amount", "100").put("ShowLeftBtn", false);
    PayApplication.INSTANCE.getRentLoans(app, request);
    JSONObject data = awaitPayStage();
    assertEquals("100", data.getString("amount"));
    assertTrue(data.getBoolean("ShowLeftBtn"));
    assertEquals(deviceId, data.getString("TermnId"));
    assertEquals(deviceId, data.getString("imei"));
    // The caller's own JSONObject must now print identically to the stage data, with ShowLeftBtn
    // turned true and both device fields added, so getRentLoans writes into the object it was
    // given.
    assertEquals(request.toString(), data.toString());
  }
}
