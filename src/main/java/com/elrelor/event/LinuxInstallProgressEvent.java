/*
 * Event that carries one progress integer, set once in the constructor and read back through
 * getProgress.
 */
package com.elrelor.event;

import androidx.annotation.Keep;

@Keep
public class LinuxInstallProgressEvent {
    private int progress;

    public LinuxInstallProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
