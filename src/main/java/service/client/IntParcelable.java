/*
 * Parcelable holding one int, written as field 1 with a 4-byte header inside an object header.
 * CREATOR is ParcelCreator(11).
 */
package service.client;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelCreator;

import parcelable.BaseParcelable;

import parcelio.ParcelWriter;

public final class IntParcelable extends BaseParcelable {

	public static final Parcelable.Creator<IntParcelable> CREATOR = new ParcelCreator(11);
	public final int value;

	public IntParcelable(int value) {
		this.value = value;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The position returned here is what finishObjectHeader needs to close the object once its
		// fields are written.
		int start = ParcelWriter.beginObjectHeader(dest, 20293);
		ParcelWriter.writeHeader(dest, 1, 4);
		dest.writeInt(value);
		ParcelWriter.finishObjectHeader(dest, start);
	}
}
