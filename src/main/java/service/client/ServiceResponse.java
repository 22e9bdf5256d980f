/*
 * Parcelable service response written as numbered fields inside an object header. Field 1 is the
 * extras bundle, written only when it is non-null; field 2 is the features array, field 3 is
 * clientVersion as a 4-byte int and field 4 is account. CREATOR is ParcelCreator(12).
 */
package service.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import connection.Feature;

import parcel.ParcelCreator;

import parcelable.BaseParcelable;

import parcelio.ParcelWriter;

public final class ServiceResponse extends BaseParcelable {

	public static final Parcelable.Creator<ServiceResponse> CREATOR = new ParcelCreator(12);
	public Bundle extras;
	public Feature[] features;
	public int clientVersion;
	public AccountInfo account;

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		int start = ParcelWriter.beginObjectHeader(dest, 20293);
		Bundle bundle = extras;
		if (bundle != null) {
			// The bundle gets its own header with field id 1; a null bundle writes nothing, so
			// field 1 is simply absent.
			int bundleStart = ParcelWriter.beginObjectHeader(dest, 1);
			dest.writeBundle(bundle);
			ParcelWriter.finishObjectHeader(dest, bundleStart);
		}
		ParcelWriter.writeTypedArray(dest, 2, features, flags);
		ParcelWriter.writeHeader(dest, 3, 4);
		dest.writeInt(clientVersion);
		ParcelWriter.writeParcelable(dest, 4, account, flags);
		ParcelWriter.finishObjectHeader(dest, start);
	}
}
