/*
 * Contract for an audio session: setup methods taking listeners and targets, open, start and
 * release lifecycle calls, and boolean and int state queries.
 */
package app.core;

import java.util.Set;

public interface AudioSession {
    H0.c_2[] getChannels();

    Set getPermissions();

    String getSessionId();

    void setListener(A.f_2 listener);

    void configure(K0.f_2 target, Set set);

    void attach(K0.a_2 callback);

    void open(String str);

    boolean isReady();

    boolean isMuted();

    boolean isRecording();

    void start();

    void release();

    int getState();
}
