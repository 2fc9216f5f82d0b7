// Stand-in for the WeChat SDK's BaseResp: the WeChat app's answer (the stand-in never makes one).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
