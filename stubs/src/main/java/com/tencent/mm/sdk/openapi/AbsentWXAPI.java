/*
 * Stand-in for the WeChat SDK (not served): the one api object behind both factories. WeChat is
 * reported as not installed, nothing is registered or sent (the app ids asked for are noted, see
 * WXAPIFactory.registrations), no callback is ever made.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

final class AbsentWXAPI implements a, IWXAPI {

    @Override
    public boolean a(String appId) {
        WXAPIFactory.asked(appId);
        return false;
    }

    @Override
    public boolean registerApp(String appId) {
        WXAPIFactory.asked(appId);
        return false;
    }

    @Override
    public boolean a(com.tencent.mm.sdk.modelbase.a req) {
        return false;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        return false;
    }

    @Override
    public boolean a(Intent intent, b handler) {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public int d() {
        return 0;
    }

    @Override
    public void a() {
    }
}
