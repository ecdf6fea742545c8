// Stand-in for the native signature core's signature type (libsigx is not served); see SigX.
package com.sytavio.sig;

public enum SigType {
    PROGRESSIVE
}
