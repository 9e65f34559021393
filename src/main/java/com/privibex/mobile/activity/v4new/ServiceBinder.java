/*
 * Connection callback that stores the bound service's Messenger in the static
 * MainActivityforv1.serviceMessenger on connect and sets it back to null on disconnect. Code that
 * reads that field has to handle null while no service is connected.
 */
package com.privibex.mobile.activity.v4new;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * 绑定服务后把它的 Messenger 放到 MainActivityforv1.serviceMessenger
 */
class ServiceBinder implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MainActivityforv1.serviceMessenger = new Messenger(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		MainActivityforv1.serviceMessenger = null;
	}
}
