/*
 * Tracks one keyed service binding that several ServiceConnection listeners, held in connections,
 * share. bindService sets state 3 and binds through the manager's BindingHelper. On success it
 * posts a code 1 message that acts as a timeout after bindTimeoutMillis; on failure state returns
 * to 2 and the binding is undone. Connection callbacks cancel that timeout, record the binder and
 * component, forward to every listener and set state 1 or 2. They run under the manager's
 * connectionStates lock, which ConnectionStateHandler also takes.
 */
package service.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import binding.BindingHelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

public final class ServiceConnectionState implements ServiceConnection {

	public final ConnectionManager owner;
	public final ConnectionKey key;
	public final HashMap connections;
	public int state;
	public IBinder binder;
	public ComponentName componentName;
	public boolean bound;

	public ServiceConnectionState(ConnectionManager owner, ConnectionKey key) {
		this.owner = owner;
		this.key = key;
		connections = new HashMap<>();
		// State is 2 when idle or disconnected, 3 while binding and 1 once connected.
		state = 2;
	}

	public final void bindService(String str, Executor executor) {
		state = 3;
		StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
		// On API 31 and later, unsafe intent launch is permitted during the bind. The earlier
		// policy is restored in finally, even if bind throws.
		if (Build.VERSION.SDK_INT >= 31) {
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(vmPolicy).permitUnsafeIntentLaunch().build());
		}
		try {
			ConnectionManager manager = owner;
			BindingHelper helper = manager.bindingHelper;
			Context context = manager.context;
			bound = helper.bind(context, str, key.buildIntent(context), this, executor);
			if (bound) {
				Message timeoutMessage = owner.handler.obtainMessage(1, key);
				owner.handler.sendMessageDelayed(timeoutMessage, owner.bindTimeoutMillis);
			}
			else {
				state = 2;
				// Unbind runs after a failed bind, and an IllegalArgumentException from it is
				// ignored.
				try {
					ConnectionManager manager2 = owner;
					manager2.bindingHelper.unbind(manager2.context, this);
				}
				catch (IllegalArgumentException unused) {
				}
			}
		}
		finally {
			StrictMode.setVmPolicy(vmPolicy);
		}
	}

	@Override
	public final void onBindingDied(ComponentName componentName) {
		// A binding that has died is handled the same way as a disconnect.
		onServiceDisconnected(componentName);
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (owner.connectionStates) {
			owner.handler.removeMessages(1, key);
			binder = service;
			componentName = name;
			// Listeners are called while the connectionStates lock is held, so a listener that
			// waits on another thread needing that lock would block.
			for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) connections.values()) {
				serviceConnection.onServiceConnected(name, service);
			}
			state = 1;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		synchronized (owner.connectionStates) {
			owner.handler.removeMessages(1, key);
			binder = null;
			componentName = name;
			for (ServiceConnection serviceConnection : (Collection<ServiceConnection>) connections.values()) {
				serviceConnection.onServiceDisconnected(name);
			}
			state = 2;
		}
	}
}
