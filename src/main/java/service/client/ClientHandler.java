/*
 * Handles the client's messages on its looper, dispatching on message.what. A message whose arg1
 * differs from the client's current v value is dropped, and if it carries a ClientTask (codes 1, 2
 * or 7) that task is released without running. Codes 3, 4 and 5 become a ConnectionStatus passed
 * to client.i.a. Code 6 calls w, reports arg2 to the n holder's onErrorCode, then calls u and v.
 * Codes 1, 2 and 7 deliver the task's callback and then release the task.
 */
package service.client;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import connection.ConnectionStatus;

import app.core.EventListener2;

import handlers.LooperHandler;

public final class ClientHandler extends LooperHandler {

	public final com.google.android.gms.common.internal.a_2 client;

	public ClientHandler(com.google.android.gms.common.internal.a_2 client, Looper looper) {
		super(looper, 1);
		this.client = client;
	}

	@Override
	public final void handleMessage(Message message) {
		com.google.android.gms.common.internal.a_2 owner = client;

		if (owner.v.get() != message.arg1) {
			int staleWhat = message.what;
			if (staleWhat == 2 || staleWhat == 1 || staleWhat == 7) {
				ClientTask task = (ClientTask) message.obj;
				task.getClass();
				task.release();
				return;
			}
			return;
		}
		int what = message.what;
		if ((what == 1 || what == 7 || what == 4 || what == 5) && !owner.a()) {
			ClientTask task4 = (ClientTask) message.obj;
			task4.getClass();
			task4.release();
			return;
		}
		int what1 = message.what;
		if (what1 == 4) {
			owner.s = new ConnectionStatus(message.arg2);
			classCheck:
			{
				if (!owner.t && (
					!TextUtils.isEmpty(owner.r()) &&
						!TextUtils.isEmpty(null)
				)) {
					try {
						Class.forName(owner.r());
					}
					catch (ClassNotFoundException unused) {
						break classCheck;
					}
					if (!owner.t) {
						owner.w(3, null);
						return;
					}
				}
			}
			// Code 8 is used when no status was stored in client.s.
			ConnectionStatus status = owner.s;
			if (status == null) {
				status = new ConnectionStatus(8);
			}
			owner.i.a(status);
			owner.getClass();
			System.currentTimeMillis();
			return;
		}
		if (what1 == 5) {
			ConnectionStatus status = owner.s;
			if (status == null) {
				status = new ConnectionStatus(8);
			}
			owner.i.a(status);
			owner.getClass();
			System.currentTimeMillis();
			return;
		}
		else {
			if (what1 == 3) {
				Object obj = message.obj;
				// The PendingIntent is attached only when obj is one; any other obj gives a status
				// with no intent.
				ConnectionStatus status = new ConnectionStatus(message.arg2, obj instanceof PendingIntent ? (PendingIntent) obj : null);
				owner.i.a(status);
				owner.getClass();
				System.currentTimeMillis();
				return;
			}
			else {
				if (what1 == 6) {
					owner.w(5, null);
					CallbackHolder listener = owner.n;
					if (listener != null) {
						((EventListener2) listener.callback).onErrorCode(message.arg2);
					}
					owner.u();
					com.google.android.gms.common.internal.a_2.v(owner, 5, 1, null);
					return;
				}
				// A code 2 task is released unhandled when client.c() is false; codes 1 and 7 skip
				// this check.
				if (what1 == 2 && !owner.c()) {
					ClientTask task2 = (ClientTask) message.obj;
					task2.getClass();
					task2.release();
					return;
				}
				int what2 = message.what;
				if (what2 == 2 ||
					what2 == 1 ||
					what2 == 7
				) {
					ClientTask task3 = (ClientTask) message.obj;
					Object callback;
					// The callback is read under the task's lock, but deliverCallback runs after
					// the lock is released, so the lock is not held while the callback executes.
					synchronized (task3) {
						callback = task3.callback;
						if (task3.delivered) {
							task3.toString();
						}
					}
					if (callback != null) {
						task3.deliverCallback();
					}
					// delivered is also set under the lock, and release follows whether or not a
					// callback was present.
					synchronized (task3) {
						task3.delivered = true;
					}
					task3.release();
					return;
				}
				new Exception();
				return;
			}
		}
	}
}
