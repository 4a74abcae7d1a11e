/*
 * Starts the engine's main.vue stage with JSON requests built from caller input and device
 * identifiers. onCreate initializes the engine. Each of the other three methods fills a JSON
 * object, URL-encodes it as UTF-8 and passes it as the data query parameter of the same stage
 * path.
 */
package com.core.yongpay

import android.app.Application
import android.content.Context
import fox.core.util.DeviceIdGenerator
import fox.core.util.NetworkUtil
import java.net.URLEncoder
import org.json.JSONObject
import tech.belnevex.core.Engine

object PayApplication {

    fun onCreate(context: Application?) {
        // The callback body is empty, so the result of initialization is not handled here.
        Engine.initEnvironment(context, true, Engine.InitEnvCallback { })
        Engine.startBurialPointWithHost("")
    }

    /**
     * 开始支付
     * @param merchantNo 商户号
     */
    fun beginStartPay(context: Context, merchantNo: String) {
        val json = JSONObject()
        json.put("MerchantNo", merchantNo)
        json.put("Termnld", DeviceIdGenerator.readDeviceId(context))
        json.put("ShowLeftBtn", true)
        // Encoding keeps the JSON's quotes, braces and spaces from breaking the query string.
        val value = URLEncoder.encode(json.toString(), "utf-8")
        Engine.launchStage("main.vue?data=$value")
    }

    /**
     * 开始查询余额
     * @param acctNo    账户卡号
     * @param appCode   标识码
     */
    fun getBalance(context: Context, acctNo: String, appCode: String) {
        val json = JSONObject()
        // IP, MAC and device ID are read at the time of each call.
        val ip = NetworkUtil.getLocalIP()
        val mac = NetworkUtil.getMacAddress()
        val imei = DeviceIdGenerator.readDeviceId(context)
        json.put("acctNo", acctNo)
        json.put("appCode", appCode)
        json.put("ip", ip)
        json.put("imei", imei)
        json.put("mac", mac)
        val value = URLEncoder.encode(json.toString(), "utf-8")
        Engine.launchStage("main.vue?data=$value")
    }

    /**
     * 开始租金贷
     * @param jsonObject 请求参数
     */
    fun getRentLoans(context: Context, jsonObject: JSONObject) {
        val ip = NetworkUtil.getLocalIP()
        val mac = NetworkUtil.getMacAddress()
        val imei = DeviceIdGenerator.readDeviceId(context)
        // The caller's JSONObject is changed in place, and put replaces any value the caller
        // already set under these keys.
        jsonObject.put("ip", ip)
        jsonObject.put("imei", imei)
        jsonObject.put("mac", mac)
        jsonObject.put("TermnId", DeviceIdGenerator.readDeviceId(context))
        jsonObject.put("ShowLeftBtn", true)
        val value = URLEncoder.encode(jsonObject.toString(), "utf-8")
        Engine.launchStage("main.vue?data=$value")
    }

}
