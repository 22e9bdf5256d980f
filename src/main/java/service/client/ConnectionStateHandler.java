/*
 * Handles two kinds of message, both keyed by a ConnectionKey and both run under the
 * connectionStates lock. Code 1 is the bind timeout that ServiceConnectionState posts: if that
 * state is still 3, it is disconnected using its recorded component name, or one built from the
 * key's package name. Code 0 removes an entry that has no listeners left, unbinding it first if it
 * is bound. Any other code returns false, so the message is left unhandled.
 */
package service.client;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;

public final class ConnectionStateHandler implements Handler.Callback {

	public final ConnectionManager manager;

	public ConnectionStateHandler(ConnectionManager connectionStateManager) {
		this.manager = connectionStateManager;
	}

	@Override
	public final boolean handleMessage(Message message) {
		int what = message.what;
		if (what != 0) {
			if (what != 1) {
				return false;
			}
			ConnectionManager owner = manager;
			synchronized (owner.connectionStates) {
				ConnectionKey key = (ConnectionKey) message.obj;
				ServiceConnectionState connection = (ServiceConnectionState) owner.connectionStates.get(key);
				// State 3 lasts from bindService until a connect or disconnect callback, and both
				// callbacks remove this message, so this branch runs only when neither arrived in
				// time.
				if (connection != null && connection.state == 3) {
					String.valueOf(key);
					new Exception();
					ComponentName componentName = connection.componentName;
					if (componentName == null) {
						key.getClass();
						componentName = null;
					}
					if (componentName == null) {
						// The fallback pairs the key's packageName, which must not be null, with
						// the class name unknown.
						String packageName = key.packageName;
						Checks.checkNotNull(packageName);
						componentName = new ComponentName(packageName, "unknown");
					}
					connection.onServiceDisconnected(componentName);
				}
			}
			return true;
		}
		ConnectionManager owner2 = manager;
		synchronized (owner2.connectionStates) {
			ConnectionKey key2 = (ConnectionKey) message.obj;
			ServiceConnectionState connection2 = (ServiceConnectionState) owner2.connectionStates.get(key2);
			if (connection2 != null && connection2.connections.isEmpty()) {
				if (connection2.bound) {
					ConnectionKey pendingKey = connection2.key;
					ConnectionManager connectionOwner = connection2.owner;
					// Any pending code 1 message for this key is removed before unbinding, and the
					// state is then reset to 2 and marked unbound.
					connectionOwner.handler.removeMessages(1, pendingKey);
					ConnectionManager connectionOwner2 = connection2.owner;
					connectionOwner2.bindingHelper.unbind(connectionOwner2.context, connection2);
					connection2.bound = false;
					connection2.state = 2;
				}
				// The entry is removed whether or not it was bound, but only when its connections
				// map is empty.
				owner2.connectionStates.remove(key2);
			}
		}
		return true;
	}
}
