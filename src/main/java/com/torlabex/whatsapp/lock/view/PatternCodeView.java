/*
 * Wraps a PatternLockView and turns each drawn pattern into a digit string made of each dot's row
 * then column. Partial strings go to a PasswordListener while the user draws, and the final string
 * goes on release. A finished pattern shorter than eight characters is marked wrong but still
 * forwarded, and every finished pattern is cleared 300 ms later. Stealth mode is read once from
 * preferences when the view is built.
 */
package com.torlabex.whatsapp.lock.view;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import applock.Ids;
import applock.Layouts;
import applock.PasswordListener;
import applock.Strings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import prefs.PreferenceStore;

import com.andrognito.patternlockview.PatternLockView;
import com.dalmelia.lib.uitls.TaskExecutor;

import java.util.List;

public class PatternCodeView extends LinearLayout implements PatternLockViewListener {
    private PasswordListener mPasswordListener;
    private PatternLockView mPatternLockView;
    /**
     * When rows and columns are single digits each dot adds two characters, so eight characters
     * means at least four dots.
     */
    public static final int MIN_PASSWORD_LENGTH = 8;

    public PatternCodeView(Context context) {
        this(context, null);
    }

    public PatternCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(Layouts.patternCodeView, this, true);
        mPatternLockView = findViewById(Ids.patternLockView);
        mPatternLockView.addPatternLockListener(this);

        mPatternLockView.setInStealthMode(PreferenceStore.getBoolean(context.getString(Strings.keyPatternStealthMode), false));
    }

    /**
     * Dots (0,0), (0,1), (1,1), (2,2) give "00011122".
     */
    private String covertToPassword(List<PatternLockView.Dot> pattern) {
        StringBuffer password = new StringBuffer();
        for (PatternLockView.Dot dot : pattern) {
            password.append(dot.getRow());
            password.append(dot.getColumn());
        }
        return password.toString();
    }

    @Override
    public void onStarted() {
        // A new drawing starts with normal colouring, which replaces any wrong colouring left by
        // the last attempt.
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.CORRECT);
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> progressPattern) {
        if (mPasswordListener != null) {
            String password = covertToPassword(progressPattern);
            mPasswordListener.onInputPassword(password);
        }
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        String password = covertToPassword(pattern);
        // Only the colouring changes here; the short string is still handed to the listener below,
        // and UnlockView discards it.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
        }

        if (mPasswordListener != null) {
            mPasswordListener.onPasswordConfirm(password);
        }

        // The delay keeps the finished pattern, with any wrong colouring, on screen briefly before
        // it is wiped.
        postDelayed(new TaskExecutor.SafeRunnable(new Runnable() {
            @Override
            public void run() {
                if (mPatternLockView != null) {
                    mPatternLockView.clearPattern();
                }
            }
        }), 300);
    }

    @Override
    public void onCleared() {
        reset();
    }

    public void setPasswordListener(PasswordListener l) {
        mPasswordListener = l;
    }

    public void onConfirmPasswordInput() {
        reset();
    }

    public void reset() {
        mPatternLockView.clearPattern();
    }

    /**
     * Changes only the colouring; the dots stay until the pattern is cleared.
     */
    public void onPasswordNotMatch() {
        mPatternLockView.setViewMode(PatternLockView.PatternViewMode.WRONG);
    }
}
