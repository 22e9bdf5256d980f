/*
 * Validates a binder that has been handed to the client. isServiceValid requires the binder's
 * interface descriptor to equal client.r(), and the interface returned by client.n to pass one of
 * two a_2.v calls. On success it clears client.s and calls onStopped on the n holder. onResult
 * passes a status to the ResultListener in the o holder.
 */
package service.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import connection.ConnectionStatus;

import app.core.EventListener2;
import app.core.ResultListener;

public final class BinderValidationTask extends ClientTask {

	public final com.google.android.gms.common.internal.a_2 client;
	public final IBinder binder;

	public BinderValidationTask(com.google.android.gms.common.internal.a_2 client, int i, IBinder binder, Bundle bundle) {
		super(client, i, bundle);
		this.client = client;
		this.binder = binder;
	}

	@Override
	public final void onResult(ConnectionStatus status) {
		CallbackHolder listener = client.o;
		if (listener != null) {
			((ResultListener) listener.callback).onResult(status);
		}
		System.currentTimeMillis();
	}

	@Override
	public final boolean isServiceValid() {
		String interfaceDescriptor;
		IBinder iBinder = binder;
		try {
			Checks.checkNotNull(iBinder);
			interfaceDescriptor = iBinder.getInterfaceDescriptor();
		}
		catch (RemoteException unused) {
			// A RemoteException while the descriptor is read counts as invalid and is not
			// rethrown.
			return false;
		}
		com.google.android.gms.common.internal.a_2 owner = client;
		if (!(owner.r()).equals(interfaceDescriptor)) {
			return false;
		}
		IInterface service = owner.n(iBinder);
		// A null interface fails before either v call. The second v call runs only if the first
		// returns false.
		if (service == null || (
			!com.google.android.gms.common.internal.a_2.v(owner, 2, 4, service) &&
			!com.google.android.gms.common.internal.a_2.v(owner, 3, 4, service)
		)) {
			return false;
		}
		owner.s = null;
		CallbackHolder listener = owner.n;
		if (listener != null) {
			((EventListener2) listener.callback).onStopped();
		}
		return true;
	}
}
