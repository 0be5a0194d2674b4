/*
 * Receives the replies that the WeChat SDK sends back to the app and closes once each one is
 * handled. onCreate and onNewIntent both pass the incoming Intent to api.handleIntent, which calls
 * back onReq or onResp here. For a login reply, a background thread trades the authorization code
 * for an access token and openid, then fetches the user's profile into LoginInfo.wxinfo; any other
 * reply is read as a share result and reported with a toast. The back key, the up arrow and a
 * Handler message with what 3 also close the activity.
 */
package com.cynefen.jingji.wxapi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.cynefen.jingji.ApplicationToast;
import com.cynefen.jingji.HttpRequestUtil;
import com.cynefen.jingji.LoginInfo;
import com.cynefen.jingji.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    //微信开放平台应用的 AppID
    private String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private IWXAPI api;
    public static int getType;
    public static JSONObject results;
    private ApplicationToast toast;

    /**
     * A message whose what is 3 closes the activity; other messages get the default handling.
     */
    Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what==3){
                finish();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow; elevation only applies from Lollipop.
            actionBar.setElevation(0);
        }
        toast = new ApplicationToast(this);
        // api must be created before handleIntent here, and onNewIntent relies on it being set.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID);
        api.handleIntent(getIntent(), this);
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press closes, not auto-repeats.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回图标监听
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest reply before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The cast to SendAuth.Resp below relies on this being the login reply.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // A cancelled or refused login carries no code to trade.
            if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
                toast.show("取消登录", 10);
                finish();
                return;
            }
            // Network calls are not allowed on the main thread, so both requests run on a new
            // thread, and finish runs after them whether they succeed or fail.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        //获取openid accessToken值用于后期操作
                        String accessToken;
                        String openId;
                        Map<String, String> tokenHeaders = new HashMap<>();
                        // First request: trades the authorization code from the login reply for an
                        // access token and the user's openid.
                        JSONObject tokenResp = HttpRequestUtil.getRequest("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +
                                WEIXIN_APP_ID +
                                "&secret=YOUR_WEIXIN_APP_SECRET&code="+ ((SendAuth.Resp) baseResp).code+"&grant_type=authorization_code",tokenHeaders);
                        // getString throws if a key is missing, for example in an error reply,
                        // which sends control to the catch below.
                        accessToken = tokenResp.getString("access_token");
                        openId = tokenResp.getString("openid");

                        //获取用户个人信息
                        Map<String, String> userInfoHeaders = new HashMap<>();
                        // Second request: fetches the profile, with the token and openid
                        // URL-encoded as query values.
                        JSONObject userInfo = HttpRequestUtil.getRequest("https://api.weixin.qq.com/sns/userinfo?access_token="+ URLEncoder.encode(accessToken)+"&openid="+URLEncoder.encode(openId),userInfoHeaders);
                        userInfoHeaders.put("json",userInfo.toString());
                        // The profile goes into the static LoginInfo.wxinfo, which outlives this
                        // activity.
                        LoginInfo.wxinfo = userInfo;

                    }catch(Exception e){
                        // Any failure in either request, network or JSON, shows the exception
                        // text, and no profile is stored.
                        toast.show(e.toString(), 10);
                    }
                    finish();
                }
            }).start();
        }
        else{
            // Share results: other codes show no toast but still close.
            if(baseResp.errCode == BaseResp.ErrCode.ERR_COMM){
                toast.show("分享失败",10);
            }else if(baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
                toast.show("取消分享",10);
            }else if(baseResp.errCode == BaseResp.ErrCode.ERR_OK){
                toast.show("分享成功",10);
            }
            finish();
        }

    }
}
