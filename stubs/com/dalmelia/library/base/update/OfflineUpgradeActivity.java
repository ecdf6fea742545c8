/*
 * Stand-in for the update service's "this version must be upgraded" screen (the update service
 * is not rebuilt). MarketUtils never asks for an offline upgrade, so nothing opens it; if opened,
 * it closes at once.
 */
package com.dalmelia.library.base.update;

import android.app.Activity;
import android.os.Bundle;

public class OfflineUpgradeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
