/*
 * Client type for the telemetry API, built on the shared client base with caller-supplied
 * callbacks and listeners.
 */
package app.telemetry;

import shared.ClientBuilder;
import shared.VadPaths;

import app.core.ClientBase;
import app.core.ConnectionCallbacks;
import app.core.ConnectionFailedListener;

import android.content.Context;

public final class TelemetryClient extends ClientBase {
    public static final VadPaths API;

    static {
        ClientBuilder clientBuilder = new ClientBuilder();
        ApiOptions apiOptions = new ApiOptions(0);
        // The API constant is built once at class initialization from a new builder and options.
        API = new VadPaths("ClientTelemetry.API", apiOptions, clientBuilder);
    }

    public TelemetryClient(Context context, VadPaths api, ConnectionCallbacks callbacks, ConnectionFailedListener failedListener) {
        super(context, api, callbacks, failedListener);
    }
}
