/*
 * Routes content committed by an input method, such as an image, to the held view's content
 * receiver before the wrapped connection sees it. commitContent can request URI read permission,
 * then builds a Payload from a one-item ClipData, the link URI and the extras, and hands it to the
 * view in holder. The call reaches the wrapped connection only if the receiver leaves content
 * unhandled.
 */
package app.connection;

import compat.Holder;

import content.ContentReceiver;
import content.LegacyPayloadBuilder;
import content.Payload;
import content.PayloadBuilder;

import shared.ViewHolder;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentInputConnection extends InputConnectionWrapper {

    public final ViewHolder holder;

    public ContentInputConnection(InputConnection inputConnection, ViewHolder holder) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot swap the wrapped
        // connection later.
        super(inputConnection, false);
        this.holder = holder;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        Holder wrap = inputContentInfo == null ? null : new Holder(8, new Holder(inputContentInfo));
        ViewHolder holder = this.holder;
        holder.getClass();
        Bundle bundle3;
        // Flag bit 1: the receiver needs read permission on the content URI
        if ((i & 1) != 0) {
            try {
                ((Holder) wrap.value).requestPermission();
            } catch (Exception unused) {
                // If the permission request throws, the unchanged arguments go to the wrapped
                // connection and the receiver is never called.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo contentInfo = (InputContentInfo) ((Holder) wrap.value).value;
            // The caller's bundle is copied, not changed, and the InputContentInfo is added so the
            // receiver can read it from the extras.
            if (bundle == null) {
                bundle3 = new Bundle();
            } else {
                bundle3 = new Bundle(bundle);
            }
            bundle3.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", contentInfo);
        } else {
            bundle3 = bundle;
        }
        Holder info = (Holder) wrap.value;
        ClipData clip = new ClipData(((InputContentInfo) info.value).getDescription(),
                new ClipData.Item(((InputContentInfo) info.value).getContentUri()));
        PayloadBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new Holder(clip, 2);
        } else {
            LegacyPayloadBuilder legacyBuilder = new LegacyPayloadBuilder();
            builder = legacyBuilder;
            legacyBuilder.clip = clip;
            legacyBuilder.source = 2;
        }
        builder.setLinkUri(((InputContentInfo) info.value).getLinkUri());
        builder.setExtras(bundle3);
        Payload build = builder.build();
        // A null result means the receiver used everything, so the commit reports success;
        // otherwise the wrapped connection gets the original bundle, not the copy.
        if (ContentReceiver.receiveContent((View) holder.view, build) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
