// Stand-in for the WeChat OpenSDK BaseReq: a request handed to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
