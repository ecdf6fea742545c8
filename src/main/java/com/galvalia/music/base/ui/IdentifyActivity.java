/*
 * Hosts IdentifyFragment in a container and passes it every intent extra, plus supportBack set to
 * true.
 */
package com.galvalia.music.base.ui;

import app.player.fragment.IdentifyFragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;
import app.resources.LayoutIds;
import resources.ViewIds;

public class IdentifyActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.identifyLayout);
        setTitle("");
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // would stack a duplicate.
        if (savedInstanceState != null) return;
        Fragment fragment = new IdentifyFragment();
        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            args.putAll(getIntent().getExtras());
        }
        args.putBoolean("supportBack", true);
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(ViewIds.fragmentContainer, fragment);
        // Allows the commit even after the state has been saved; the add can then be lost if the
        // activity is restored from that earlier state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }
}
