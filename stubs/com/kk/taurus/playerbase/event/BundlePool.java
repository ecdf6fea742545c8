/*
 * Stand-in for PlayerBase's BundlePool (com.kk.taurus.playerbase, only ever on JCenter): hands out
 * the Bundles that carry event arguments.
 */
package com.kk.taurus.playerbase.event;

import android.os.Bundle;

public class BundlePool {
    public static Bundle obtain() {
        return new Bundle();
    }
}
