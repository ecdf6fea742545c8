/*
 * A lock screen view that picks fingerprint, pattern or PIN when it is built, inflates the
 * matching input view from a stub in a posted task and acts as that view's PasswordListener.
 * Entries are checked with PasswordHelper: a match clears the stored failure count and goes to the
 * outer listener, while a miss raises the count and flashes the host background and an error text.
 * When FailCountHelper reports the limit, a countdown blocks PIN and pattern input until its
 * progress reaches zero, and then the background fades back. The host paints through
 * UnlockDectorView and must call setUnlockDecorView, which also starts a countdown if the limit
 * was already reached.
 */
package com.torlabex.whatsapp.lock.view;

import applock.Colors;
import applock.Ids;
import applock.Layouts;
import applock.PasswordHelper;
import applock.PasswordListener;
import applock.Strings;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prefs.PreferenceStore;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import anim.AnimatorEndListener;

public class UnlockView extends LinearLayout implements PasswordListener {
    private PasswordListener mPasswordListener;

    /**
     * The type in force decides which input view exists, which error message is shown and how long
     * the error animations take; toString gives the short label.
     */
    public enum UnlockType {
        UNLOCK_TYPE_NONE("NONE"),
        UNLOCK_TYPE_PIN("PIN"),
        UNLOCK_TPE_PATTERN("PATTERN"),
        UNLOCK_TYPE_FINGER("FINGER")
        ;

        String mLock;

        UnlockType(String type) {
            this.mLock = type;
        }

        @Override
        public String toString() {
            return this.mLock;
        }
    }

    /**
     * Stays NONE only until the constructor chooses; FINGER is replaced by pattern or PIN when
     * fingerprint setup fails.
     */
    private UnlockType mUnLockType = UnlockType.UNLOCK_TYPE_NONE;

    PINCodeView mPinCodeView;
    PatternCodeView mPatternCodeView;
    private TextView mErrorTV;
    private CountDownProgressbar mCountDownProgressbar;
    private View mCountDownRootView;
    private ViewStub mPatternCodeViewStub;
    private ViewStub mPinCodeViewStub;
    private ImageView mAppIconIV;
    private TextView mTipInfoTV;
    private View mTopIconView;
    private String mTargetPackageName;
    private UnlockDectorView mUnlockDectorView;
    private int mFingerFailTime = 0;
    /**
     * True from showCountDown until the progress bar reports zero; while it is true, PIN and
     * pattern entries are ignored.
     */
    private boolean isCountDownMode;

    /**
     * The host implements this so the view can recolour the surface behind it; it may be null, and
     * then colour changes are skipped.
     */
    public interface UnlockDectorView {
        void setBackgroundDrawable(Drawable drawable);
        void setBackgroundColorRes(int colorRes);
    }

    public UnlockView(Context context) {
        this(context, null);
    }

    public UnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layouts.unlockView, this, true);
        bindView(this);

        // Fingerprint is chosen only if the user enabled it and the device can use it; otherwise
        // the stored lock mode picks pattern for "Pattern" and PIN for any other value.
        if (PreferenceStore.getBoolean(context.getString(Strings.keyFingerprintUnlock), false)
                && ActivityUtils.isFingerprintAvailable(context)) {
            mUnLockType = UnlockType.UNLOCK_TYPE_FINGER;
        } else {
            String pattern = PasswordHelper.getLockMode(getContext());
            if ("Pattern".equals(pattern)) {
                mUnLockType = UnlockType.UNLOCK_TPE_PATTERN;
            } else {
                mUnLockType = UnlockType.UNLOCK_TYPE_PIN;
            }
        }

        // The stub is inflated in a posted task, not in the constructor; FINGER matches no case,
        // so no input view exists until onFingerInitFailed.
        post(new Runnable() {
            @Override
            public void run() {
                switch (mUnLockType) {
                    case UNLOCK_TPE_PATTERN:
                        switchPatternUnlockMode();
                        break;
                    case UNLOCK_TYPE_PIN:
                        switchPINUnlockMode();
                        break;
                }
            }
        });

    }

    private void bindView(View rootView) {
        mPatternCodeViewStub = rootView.findViewById(Ids.patternCodeViewStub);
        mPinCodeViewStub = rootView.findViewById(Ids.pinCodeViewStub);
        mErrorTV = rootView.findViewById(Ids.unlockErrorText);
        mCountDownProgressbar = rootView.findViewById(Ids.countDownProgressbar);
        mCountDownRootView = rootView.findViewById(Ids.countDownRoot);
        mAppIconIV = rootView.findViewById(Ids.appIcon);
        mTipInfoTV = rootView.findViewById(Ids.tipInfo);
        mTopIconView = rootView.findViewById(Ids.topIcon);
    }

    public void setPasswordListener(PasswordListener passwordListener) {
        this.mPasswordListener = passwordListener;
    }

    public void setTargetPackageName(String packageName) {
        this.mTargetPackageName = packageName;
    }

    private String getTargetPackageName() {
        // Falls back to this app's own package when no target was set or it is empty.
        return TextUtils.isEmpty(mTargetPackageName) ? getContext().getPackageName() : mTargetPackageName;
    }

    public void setUnlockDecorView(UnlockDectorView dectorView) {
        this.mUnlockDectorView = dectorView;

        String packageName = getTargetPackageName();
        // If the package is not found, the icon from the layout stays.
        try {
            PackageManager pm = getContext().getPackageManager();
            PackageItemInfo pkgInfo = pm.getApplicationInfo(packageName, 0);
            mAppIconIV.setImageDrawable(pkgInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The count lives in preferences, so a limit reached before this view existed starts the
        // countdown here; this runs after the decor is stored so that showCountDown can colour it.
        if (FailCountHelper.isFailLimitReached(getContext())) {
            showCountDown();
        }
    }

    private void notifyPWDConfirm(String password) {
        if (mPasswordListener != null) {
            mPasswordListener.onPasswordConfirm(password);
        }
    }

    private void exitCountDownMode() {
        // PIN keys get the hidden background while the colour fades and their normal background
        // back when the fade ends.
        if (mUnLockType == UnlockType.UNLOCK_TYPE_PIN) {
            mPinCodeView.switchHideMode();
        }
        mCountDownRootView.setVisibility(GONE);

        // Moves from the lock colour to the normal colour over 800 ms. The decor has no colour
        // property, so a plain value animator runs and the update listener paints it.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                getResources().getColor(Colors.lockBackground),
                getResources().getColor(Colors.normalBackground));
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        colorAnimator.setDuration(800);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mUnlockDectorView != null) {
                    int color = (Integer) animation.getAnimatedValue();
                    mUnlockDectorView.setBackgroundDrawable(new ColorDrawable(color));
                }
            }
        });
        colorAnimator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mUnLockType == UnlockType.UNLOCK_TYPE_PIN) {
                    mPinCodeView.exitHideMode();
                }
            }
        });
        colorAnimator.start();
    }

    /**
     * Flashes the error colour and back by repeating once in reverse. Each way takes 800 ms for
     * PIN and pattern and 400 ms for fingerprint, so listener fires after 1600 or 800 ms.
     * Fingerprint does not vibrate.
     */
    private void onPWDNotMatch(Animator.AnimatorListener listener) {
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(
                getResources().getColor(Colors.errorBackground),
                getResources().getColor(Colors.lockBackground));
        colorAnimator.setInterpolator(new DecelerateInterpolator());
        colorAnimator.setDuration(mUnLockType == UnlockType.UNLOCK_TYPE_FINGER ? 400 : 800);
        colorAnimator.setRepeatCount(1);
        colorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        if (listener != null) {
            colorAnimator.addListener(listener);
        }
        colorAnimator.addUpdateListener(animation -> {
            if (mUnlockDectorView != null) {
                int color = (Integer) animation.getAnimatedValue();
                mUnlockDectorView.setBackgroundDrawable(new ColorDrawable(color));
            }
        });
        colorAnimator.start();

        if (mUnLockType != UnlockType.UNLOCK_TYPE_FINGER) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(80);
        }

        // PIN shows its own error animation inside PINCodeView; the other types hide the tip line,
        // fade the shared error text in and out, then fade the tip back.
        if (mUnLockType == UnlockType.UNLOCK_TYPE_PIN) {
            mPinCodeView.onUnlockPasswordNotMatch();
        } else {
            mTipInfoTV.setAlpha(0f);
            mErrorTV.setText(getErrorMsg());
            ObjectAnimator errorAnimator = ObjectAnimator.ofFloat(mErrorTV, "alpha", 0, 1)
                    .setDuration(mUnLockType == UnlockType.UNLOCK_TYPE_FINGER ? 400 : 800);
            errorAnimator.setInterpolator(new DecelerateInterpolator());
            errorAnimator.setRepeatCount(1);
            errorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            errorAnimator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTipInfoTV.animate().alpha(1f).start();
                }
            });
            errorAnimator.start();
        }
    }

    private String getErrorMsg() {
        String msg = "";
        switch (mUnLockType) {
            case UNLOCK_TPE_PATTERN:
                msg = getContext().getString(Strings.patternNotMatch);
                break;
            case UNLOCK_TYPE_PIN:
                msg = getContext().getString(Strings.pinNotMatch);
                break;
            case UNLOCK_TYPE_FINGER:
                msg = getContext().getString(Strings.fingerNotMatch);
                break;
        }
        return msg;
    }

    private void showCountDown() {
        if (mUnlockDectorView != null) {
            mUnlockDectorView.setBackgroundColorRes(Colors.lockBackground);
        }
        mCountDownRootView.setVisibility(VISIBLE);
        // The third failure gives 30 s and the fourth 80 s. The count is not cleared when the
        // countdown ends, so each later miss starts a longer one, such as 100 s at five.
        long duration = FailCountHelper.getCountDownDuration(getContext());
        mCountDownProgressbar.setTimeMillis(duration);
        mCountDownProgressbar.setProgressColor(getContext().getResources().getColor(Colors.countDownProgress));
        // 0 is fully transparent ARGB, so no outline is drawn.
        mCountDownProgressbar.setOutLineColor(0);
        mCountDownProgressbar.setCountdownProgressListener(1,
                new CountDownProgressbar.CountdownProgressListener() {
                    @Override
                    public void onProgress(int what, int progressTime) {
                        // Only the tick reporting zero time left ends countdown mode.
                        if (progressTime == 0) {
                            exitCountDownMode();
                            isCountDownMode = false;
                        }
                    }
                });
        mCountDownProgressbar.start();
        isCountDownMode = true;
    }

    private void switchPINUnlockMode() {
        mPinCodeViewStub.setVisibility(VISIBLE);
        mPinCodeView = findViewById(Ids.pinCodeView);
        mPinCodeView.setPasswordListener(this);

        // The tip line is hidden for PIN because its errors appear inside PINCodeView.
        mTipInfoTV.setAlpha(0);
        mTopIconView.setVisibility(VISIBLE);
    }

    private void switchPatternUnlockMode() {
        mPatternCodeViewStub.setVisibility(VISIBLE);
        mPatternCodeView = findViewById(Ids.patternCodeView);
        mPatternCodeView.setPasswordListener(this);
        // Pattern mode shows a drawing hint in the tip line, fully opaque.
        mTipInfoTV.setText(Strings.patternTip);
        mTopIconView.setVisibility(VISIBLE);

        mTipInfoTV.setAlpha(1f);
    }

    /**
     * The fallback happens whatever the reason, including a cancel by the user.
     */
    public void onFingerInitFailed(boolean userCanceled) {
        switchToPatternOrPinMode();
    }

    public void onFingerNotMatch(int failCount) {
        // Only the local counter is raised; the stored failure count is not touched on this path,
        // so no countdown follows.
        mFingerFailTime++;

        onPWDNotMatch(null);
    }

    private void switchToPatternOrPinMode() {
        String pattern = PasswordHelper.getLockMode(getContext());
        // The input view is switched before the type changes, so mUnLockType still reads FINGER
        // while the new view is inflated.
        if ("Pattern".equals(pattern)) {
            switchPatternUnlockMode();
            mUnLockType = UnlockType.UNLOCK_TPE_PATTERN;
        } else {
            switchPINUnlockMode();
            mUnLockType = UnlockType.UNLOCK_TYPE_PIN;
        }
    }

    //Pin,Pattern密码输入
    @Override
    public void onInputPassword(String password) {
        // With no outer listener, partial entries are dropped, even a correct PIN.
        if (mPasswordListener == null) {
            return;
        }

        if (isCountDownMode && mUnLockType != UnlockType.UNLOCK_TYPE_FINGER) {
            return;
        }

        // A PIN is verified on every keystroke, so a correct one unlocks as soon as its last digit
        // is typed without the apply key; with PIN 1234, typing the 4 confirms. Pattern progress
        // and wrong partial PINs go on to the outer listener.
        if (mUnLockType == UnlockType.UNLOCK_TYPE_PIN &&
                PasswordHelper.verifyPassword(getContext(),
                        password, false)) {
            FailCountHelper.resetFailCount(getContext());
            notifyPWDConfirm(password);
        } else {
            mPasswordListener.onInputPassword(password);
        }
    }

    @Override
    public void onPasswordConfirm(String password) {
        //Pattern输入密码小于8位，直接不受理
        if (mUnLockType == UnlockType.UNLOCK_TPE_PATTERN
                && password.length() < PatternCodeView.MIN_PASSWORD_LENGTH) {
            return;
        }

        // Fingerprint confirmations still go through during a countdown; only PIN and pattern are
        // blocked.
        if (isCountDownMode && mUnLockType != UnlockType.UNLOCK_TYPE_FINGER) {
            return;
        }

        // The last argument is true only when the current type is fingerprint.
        if (PasswordHelper.verifyPassword(getContext(),
                                            password,
                                            mUnLockType == UnlockType.UNLOCK_TYPE_FINGER)) {
            FailCountHelper.resetFailCount(getContext());
            notifyPWDConfirm(password);
        } else {
            // The count is raised before the flash, but the limit is checked only when the flash
            // ends. For example, the third PIN or pattern miss shows its 30 s countdown about 1.6
            // s later.
            increaseFailCount();
            onPWDNotMatch(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (FailCountHelper.isFailLimitReached(getContext())) {
                        showCountDown();
                    }
                }
            });
        }
    }

    private void increaseFailCount() {
        // This uses the same literal key as FailCountHelper's stored count, and the two must stay
        // equal.
        PreferenceStore.putInt("key_fail_count", PreferenceStore.getInt("key_fail_count", 0) + 1);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // When the window regains focus during a countdown, the activity's window background is
        // repainted with the lock colour; a context that is not an Activity is skipped.
        if (isCountDownMode && hasWindowFocus && getContext() instanceof Activity) {
            ((Activity)getContext()).getWindow()
                    .setBackgroundDrawableResource(Colors.lockBackground);
        }
    }
}
