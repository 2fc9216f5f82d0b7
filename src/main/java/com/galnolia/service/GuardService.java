/*
 * Keeps YangService alive. Each start binds to YangService without creating it, and when that
 * binding drops, YangService is started again. Other processes reach this service through the
 * GuardServiceAidl binder, whose two calls start or stop YangService. onDestroy unbinds only if
 * bindService succeeded.
 */
package com.galnolia.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.galnolia.aidl.GuardServiceAidl;

/**
 * 守护进程（:GuardService）中的服务：与YangService互相看护
 * 绑定YangService，它所在进程被杀时重新启动它；YangService也在本进程不在时启动本服务
 */
public class GuardService extends Service {
	private boolean bound;

	/**
	 * Nothing is done on connect; the binding exists to be told when YangService goes away.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// YangService所在进程已结束：重新启动，绑定仍有效，启动后自动重连
			startService(new Intent(GuardService.this, YangService.class));
		}
	};

	private GuardServiceAidl.Stub stub = new GuardServiceAidl.Stub() {
		@Override
		public void stopService() throws RemoteException {
			GuardService.this.stopService(new Intent(GuardService.this, YangService.class));
		}

		@Override
		public void startService() throws RemoteException {
			GuardService.this.startService(new Intent(GuardService.this, YangService.class));
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		bindYangService();
		// START_STICKY lets the system recreate the service after it is killed, and the next
		// onStartCommand binds again.
		return START_STICKY;
	}

	/**
	 * 不自动创建：退出登录停止YangService后不会因绑定而留下
	 */
	private void bindYangService() {
		if (!bound) {
			// bound records whether bindService succeeded, so repeated starts bind only once.
			bound = bindService(new Intent(this, YangService.class), conn, 0);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}

	@Override
	public void onDestroy() {
		if (bound) {
			unbindService(conn);
		}
		super.onDestroy();
	}
}
