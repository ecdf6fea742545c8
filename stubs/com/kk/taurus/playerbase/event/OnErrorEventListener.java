/*
 * Stand-in for PlayerBase's error event listener (only ever on JCenter). Error events are the
 * codes -88011 (format), -88012 (generic) and -88015 (bad data source).
 */
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public interface OnErrorEventListener {
    void onErrorEvent(int eventCode, Bundle bundle);
}
