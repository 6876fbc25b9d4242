/*
 * Receives the WeChat SDK callback after an authorization request. onCreate builds an API object
 * with the app id and hands it the launching intent, which dispatches the result to onResp on this
 * handler. onResp maps each result code to an EventBusEvent posted on the default bus, carrying
 * the auth code only on success, and then finishes, so a subscriber must already be registered to
 * receive it.
 */
package com.ralvenor.huanling.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralvenor.huanling.application.Constants;
import com.ralvenor.huanling.application.EventBusEvent;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        iwxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        // handleIntent parses the intent and calls back onReq or onResp on this object.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        /*** 授权结果在baseResp的errCode与code中*/
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //用户同意
                String code = ((SendAuth.Resp) baseResp).code;
                EventBus.getDefault().post(new EventBusEvent(EventBusEvent.EVENT_WX_CODE, code));
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                EventBus.getDefault().post(new EventBusEvent(EventBusEvent.EVENT_WX_AUTH_DENIED));
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new EventBusEvent(EventBusEvent.EVENT_WX_USER_CANCEL));
                finish();
                break;
            // Every other code, such as a failed or unsupported send, is reported as a generic
            // error.
            default:
                EventBus.getDefault().post(new EventBusEvent(EventBusEvent.EVENT_WX_ERROR));
                finish();
                break;

        }

    }
}
