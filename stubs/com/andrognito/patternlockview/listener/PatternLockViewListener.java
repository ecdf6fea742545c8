/*
 * Stand-in for com.andrognito.patternlockview.listener.PatternLockViewListener of the PatternLockView
 * library (com.andrognito.patternlockview:patternlockview, a jCenter artifact that no served
 * repository holds). Only the members the app calls.
 */
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {
    void onStarted();

    void onProgress(List<PatternLockView.Dot> progressPattern);

    void onComplete(List<PatternLockView.Dot> pattern);

    void onCleared();
}
