/*
 * Holds whether an install finished successfully. The flag is set once in the constructor and then
 * only read through isSuccess.
 */
package com.elrelor.event;

import androidx.annotation.Keep;

@Keep
public class LinuxInstallFinishEvent {
    private boolean isSuccess;

    public LinuxInstallFinishEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
