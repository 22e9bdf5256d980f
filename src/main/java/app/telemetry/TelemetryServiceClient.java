/*
 * Client for a bound telemetry service that overrides hooks of its base class with fixed values.
 * The base constructor gets the context, looper, settings and both listeners. The binder from the
 * service becomes a ServiceProxy in n, and the other overrides return constant strings, a flag, a
 * feature list or an empty Bundle.
 */
package app.telemetry;

import features.FeatureInfo;

import registry.FeatureSets;

import app.core.EventListener2;
import app.core.ResultListener;

import service.client.ClientSettings;
import service.client.TelemetryOptions;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.a_2 {

    public final TelemetryOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ClientSettings clientSettings, TelemetryOptions options, EventListener2 eventListener, ResultListener resultListener) {
        // The options stay in this object and are read only by p.
        super(context, looper, 270, clientSettings, eventListener, resultListener);
        this.options = options;
    }

    @Override
    public final int l() {
        return 203400000;
    }

    @Override
    public final IInterface n(IBinder binder) {
        ServiceProxy proxy;
        // A null binder gives a null interface instead of an exception.
        if (binder == null) {
            proxy = null;
        } else {
            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            // A same-process ServiceProxy is reused as it is; otherwise a new proxy wraps the
            // binder with the same descriptor string.
            if (local instanceof ServiceProxy) {
                proxy = (ServiceProxy) local;
            } else {
                proxy = new ServiceProxy(binder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
            }
        }

        return proxy;
    }

    @Override
    public final FeatureInfo[] o() {
        return FeatureSets.telemetryFeatures;
    }

    @Override
    public final Bundle p() {
        TelemetryOptions telemetryOptions = this.options;
        // The getClass call fails with NullPointerException on null options, yet the returned
        // Bundle is always new and empty.
        telemetryOptions.getClass();
        return new Bundle();
    }

    @Override
    public final String r() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    public final String s() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean t() {
        return true;
    }
}
