// Stand-in for the Getui SDK's PushConsts: the "action" extra of its broadcasts.
package com.igexin.sdk;

public final class PushConsts {
	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;

	private PushConsts() {
	}
}
