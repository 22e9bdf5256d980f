/*
 * Passes platform service-connection callbacks to the client's handler. A null binder posts code
 * 4, or code 5 when client.m is 3, which also sets t. A real binder is stored in client.h as a
 * ServiceBroker under lock g, and then code 7 is posted with a new DisconnectTask. A disconnect
 * clears h and posts code 6.
 */
package service.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class ClientServiceConnection implements ServiceConnection {

	public final com.google.android.gms.common.internal.a_2 client;
	public final int clientId;

	public ClientServiceConnection(com.google.android.gms.common.internal.a_2 client, int clientId) {
		this.client = client;
		this.clientId = clientId;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		boolean connecting;
		if (service == null) {
			com.google.android.gms.common.internal.a_2 owner = client;
			synchronized (owner.f) {
				connecting = owner.m == 3;
			}
			int what = 4;
			if (connecting) {
				owner.t = true;
				what = 5;
			}
			Handler handler = owner.e;
			// arg1 here is v's current value, so the message passes ClientHandler's staleness
			// check. The other posts use clientId, which passes only if it still equals v when
			// handled.
			handler.sendMessage(handler.obtainMessage(what, owner.v.get(), 16));
			return;
		}
		com.google.android.gms.common.internal.a_2 owner2 = client;
		synchronized (owner2.g) {
			IInterface localInterface = service.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
			// A local ServiceBroker object is used directly; any other binder is wrapped in a
			// ServiceBrokerProxy.
			if (localInterface == null || !(localInterface instanceof ServiceBroker)) {
				localInterface = new ServiceBrokerProxy(service);
			}
			owner2.h = (ServiceBroker) localInterface;
		}
		int id = clientId;
		com.google.android.gms.common.internal.a_2 owner3 = client;
		DisconnectTask task = new DisconnectTask(owner3, 0);
		Handler handler2 = owner3.e;
		handler2.sendMessage(handler2.obtainMessage(7, id, -1, task));
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		com.google.android.gms.common.internal.a_2 owner = client;
		synchronized (owner.g) {
			owner.h = null;
		}
		int id = clientId;
		Handler handler = owner.e;
		handler.sendMessage(handler.obtainMessage(6, id, 1));
	}
}
