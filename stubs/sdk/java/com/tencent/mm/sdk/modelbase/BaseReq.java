// Stand-in for the WeChat SDK: a request that sendReq never delivers (no WeChat app here).
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike WeChat's BaseReq, this has no transaction, openId or getType.
 */
public abstract class BaseReq {
}
