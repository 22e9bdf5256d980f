/*
 * Client task whose isServiceValid always passes ConnectionStatus.SUCCESS to client.i.a and
 * returns true. Its onResult passes any other status to the same method.
 */
package service.client;

import connection.ConnectionStatus;

public final class DisconnectTask extends ClientTask {

	public final com.google.android.gms.common.internal.a_2 client;

	public DisconnectTask(com.google.android.gms.common.internal.a_2 client, int i) {
		super(client, i, null);
		this.client = client;
	}

	@Override
	public final void onResult(ConnectionStatus status) {
		com.google.android.gms.common.internal.a_2 owner = client;
		owner.getClass();
		owner.i.a(status);
		System.currentTimeMillis();
	}

	@Override
	public final boolean isServiceValid() {
		client.i.a(ConnectionStatus.SUCCESS);
		return true;
	}
}
