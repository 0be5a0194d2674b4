/*
 * Drives WXEntryActivity under Robolectric as if WeChat had handed it a login or share result,
 * while a local WeixinApiServer answers the app's calls to WeChat's web API. Each test builds a
 * response, and fromWeChat packs it into an intent and waits for the activity to finish. The test
 * then checks the shared LoginInfo.wxinfo profile, the console page's bridge or the latest toast.
 * A fresh server starts before each test and stops after it, so codes issued in one test are never
 * valid in the next.
 */
package com.cynefen.jingji.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.os.Bundle;

import com.cynefen.jingji.LoginInfo;
import com.cynefen.jingji.Pages;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weixin.api.WeixinApiServer;

/** WeChat is the host that starts WXEntryActivity; these tests play it. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private WeixinApiServer weixin;

    @Before
    public void startWeixinApi() throws Exception {
        // The server loads its key pair from the same file the JVM uses as its trust store, with
        // the password changeit, so the app's HTTPS client accepts the server's certificate.
        weixin = new WeixinApiServer(System.getProperty("javax.net.ssl.trustStore"), "changeit");
    }

    @After
    public void stopWeixinApi() {
        // Releases port 443 so the next test's server can bind it again.
        weixin.stop();
    }

    /** Runs WXEntryActivity as WeChat starts it with resp, until the screen closes. */
    private static void fromWeChat(BaseResp resp) throws InterruptedException {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // Besides the response's own fields, the intent carries a token, the SDK version, the
        // sending package and a checksum computed by the SDK's helper from that version and
        // package, so the three must stay in step.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        // setup() takes the activity through create, start and resume, and waitFor then blocks
        // until the activity calls finish.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        Pages.waitFor(() -> activity.isFinishing());
    }

    private SendAuth.Resp login(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return resp;
    }

    @Test
    public void loginCodeBringsTheProfileToThePage() throws Exception {
        // A freshly issued code can be traded once for a token, so this login goes on to
        // /sns/userinfo and the profile lands in LoginInfo.wxinfo.
        fromWeChat(login(weixin.issueCode()));
        JSONObject profile = LoginInfo.wxinfo;
        assertFalse(profile.has("errcode"));
        // The server names each user "user-" plus the openid, which ties the stored profile to the
        // openid the server derived from this code.
        assertEquals("user-" + profile.getString("openid"), profile.getString("nickname"));
        // The page's bridge must return exactly the same JSON text as the stored profile.
        assertEquals(profile.toString(), Pages.bridge(Pages.consoleTab()).getWxInfo());
    }

    @Test
    public void refusedCodeOrCancelledLoginKeepsTheProfile() throws Exception {
        // A profile is seeded first so the later assertSame checks show that failures leave this
        // very object in place, not a copy or a cleared value.
        JSONObject before = LoginInfo.wxinfo = new JSONObject("{\"openid\":\"earlier\"}");
        // The server answers a code it never issued with an errcode object that has no
        // access_token, and the activity shows the resulting JSONException text as a toast.
        fromWeChat(login("never-issued"));
        // The toast can show after the activity has finished, so the test waits for it instead of
        // reading it at once.
        Pages.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("org.json.JSONException: No value for access_token", ShadowToast.getTextOfLatestToast());
        assertSame(before, LoginInfo.wxinfo);

        // A cancelled login carries no code, so only the cancel errCode decides the outcome.
        SendAuth.Resp cancelled = login(null);
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        fromWeChat(cancelled);
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
        assertSame(before, LoginInfo.wxinfo);
    }

    @Test
    public void shareResultsAreToasted() throws Exception {
        // These are parallel arrays: each share errCode is paired with the toast text expected for
        // it, and ERR_COMM tests a failure other than cancel.
        int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
        String[] texts = {"分享成功", "取消分享", "分享失败"};
        for (int i = 0; i < codes.length; i++) {
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = codes[i];
            fromWeChat(resp);
            assertEquals(texts[i], ShadowToast.getTextOfLatestToast());
        }
    }
}
