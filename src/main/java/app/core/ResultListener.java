/*
 * Callback interface that receives one H0.a_2 result per call.
 */
package app.core;

public interface ResultListener {
    void onResult(H0.a_2 result);
}
