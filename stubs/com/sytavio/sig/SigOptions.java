// Stand-in for the native signature core's options (libsigx is not served); see SigX.
package com.sytavio.sig;

public enum SigOptions {
    NORMAL
}
