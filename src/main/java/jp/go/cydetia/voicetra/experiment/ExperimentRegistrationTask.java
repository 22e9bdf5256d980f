package jp.go.cydetia.voicetra.experiment;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Registers an experiment ID in the background; execute with a Context. The result (never null) goes
 * to onPostExecute.
 */
public class ExperimentRegistrationTask extends AsyncTask<Context, Void, ExperimentRegistrar.ExperimentResult> {
    private final String experimentId;
    private final String additionalInfo;

    public ExperimentRegistrationTask(String experimentId, String additionalInfo) {
        this.experimentId = experimentId;
        this.additionalInfo = additionalInfo;
    }

    /** Runs in the background before the registration is sent; does nothing unless overridden. */
    protected void performInBackground() {
    }

    @Override
    protected ExperimentRegistrar.ExperimentResult doInBackground(Context... params) {
        performInBackground();
        return ExperimentRegistrar.register(params[0], this.experimentId, this.additionalInfo);
    }
}
