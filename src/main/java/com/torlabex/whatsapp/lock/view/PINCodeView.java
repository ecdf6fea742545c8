/*
 * A PIN pad of up to six digits: each key tap appends its label to an in-memory string, fills one
 * indicator dot and reports the partial entry to a PasswordListener. The apply key reports the
 * entry only once it has at least four digits. The fifth and sixth dots are shown only when those
 * digits are typed, and reset hides them again, hides the apply and delete icons and makes the
 * digit keys clickable. After a failed check the owner calls onConfirmPasswordNotMatch or
 * onUnlockPasswordNotMatch; both shake the dot row and reset only when the animation ends, and the
 * unlock variant also swaps key backgrounds and fades an error text in and out.
 */
package com.torlabex.whatsapp.lock.view;

import applock.Dimens;
import applock.Drawables;
import applock.Ids;
import applock.Layouts;
import applock.PasswordListener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import anim.AnimationEndListener;
import anim.AnimatorEndListener;

import java.util.ArrayList;
import java.util.List;

public class PINCodeView extends LinearLayout {
    /**
     * One dot per possible digit, in entry order, so the dot for the n-th digit is at index n-1;
     * indices 4 and 5 are the slots that appear only for five- and six-digit PINs.
     */
    List<ImageView> mPointIVList;
    /**
     * Keys 0 to 9; the key's own text is what gets appended, so each label must be its digit.
     */
    List<TextView> mDigitTVList;
    ImageView mApplyIV;
    ImageView mDeleteIV;
    View mPointRootView;
    TextView mErrorTV;
    private static final int MAX_PASSWORD_LENGTH = 6;
    private static final int MIN_PASSWORD_LENGTH = 4;

    /**
     * Holds at most MAX_PASSWORD_LENGTH characters, and only reset empties it.
     */
    private String mInputPassword = "";

    private PasswordListener mPasswordListener;

    public PINCodeView(Context context) {
        this(context, null);
    }

    public PINCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(Layouts.pinCodeView, this, true);
        bindView();
    }

    private void bindView() {
        // The order of these ids fixes the indexing that onDigitClick and reset rely on.
        int[] pointIds = new int[]{Ids.point1, Ids.point2, Ids.point3, Ids.point4, Ids.point5, Ids.point6};
        mPointIVList = new ArrayList<>();
        for (int i = 0; i < MAX_PASSWORD_LENGTH; i++) {
            ImageView imageView = findViewById(pointIds[i]);
            mPointIVList.add(imageView);
        }

        int[] digitIds = new int[]{Ids.digit0, Ids.digit1, Ids.digit2, Ids.digit3, Ids.digit4,
                Ids.digit5, Ids.digit6, Ids.digit7, Ids.digit8, Ids.digit9};
        mDigitTVList = new ArrayList<>();
        for (int id : digitIds) {
            TextView tv = findViewById(id);
            mDigitTVList.add(tv);
            tv.setOnClickListener(v -> onDigitClick(v));
        }

        mApplyIV = findViewById(Ids.applyButton);
        mDeleteIV = findViewById(Ids.deleteButton);
        mPointRootView = findViewById(Ids.pointRoot);
        mErrorTV = findViewById(Ids.errorText);

        mDeleteIV.setOnClickListener(v -> onDeleteClick());
        mApplyIV.setOnClickListener(v -> onConfirmClick());
    }

    private void onConfirmClick() {
        // Entries shorter than four digits are ignored, and nothing is reported.
        if (mInputPassword.length() < MIN_PASSWORD_LENGTH) {
            return;
        }

        if (mPasswordListener != null) {
            mPasswordListener.onPasswordConfirm(mInputPassword);
        }
    }

    private void onDeleteClick() {
        // Delete wipes the whole entry through reset rather than one digit; with nothing entered
        // it does nothing.
        if (mInputPassword.length() == 0) {
            return;
        }

        reset();
    }

    private void onDigitClick(View v) {
        // Input stops at six digits; the digit keys are also made unclickable at that length, so
        // this check is a second guard.
        if (!TextUtils.isEmpty(mInputPassword)
                && mInputPassword.length() >= MAX_PASSWORD_LENGTH) {
            return;
        }

        if (!(v instanceof TextView)) {
            return;
        }

        // After taps on 1, 2, 3 the string is "123".
        mInputPassword += ((TextView) v).getText();

        // Reset hides the icons by setting image alpha to 0, so the end listener has to restore
        // image alpha to 255; the view alpha animation alone would not bring the icon back.
        if (mInputPassword.length() > 0) {
            mDeleteIV.animate()
                    .alpha(1.f)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mDeleteIV.setImageAlpha(255);
                        }
                    })
                    .start();
        }

        // The apply icon appears when the fourth digit arrives, which is the shortest entry
        // onConfirmClick accepts.
        if (mInputPassword.length() == MIN_PASSWORD_LENGTH) {
            mApplyIV.animate()
                    .alpha(1.f)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mApplyIV.setImageAlpha(255);
                        }
                    })
                    .start();
        }

        // At five digits the fifth dot (index 4) is shown and the fourth dot (index 3) gets an end
        // margin to space it from the new one.
        if (mInputPassword.length() == (MAX_PASSWORD_LENGTH - 1)) {
            ImageView pointView = mPointIVList.get(mInputPassword.length() - 1);
            pointView.setVisibility(View.VISIBLE);

            View preView = mPointIVList.get(mInputPassword.length() - 2);
            LinearLayout.LayoutParams params = ((LayoutParams) preView.getLayoutParams());
            params.setMarginEnd(getContext().getResources().getDimensionPixelSize(Dimens.pointMargin));
            preView.setLayoutParams(params);
        }

        // At six digits the sixth dot (index 5) is shown with a margin on index 4, and every digit
        // key is locked until reset.
        if (mInputPassword.length() == MAX_PASSWORD_LENGTH) {
            ImageView pointView = mPointIVList.get(mInputPassword.length() - 1);
            pointView.setVisibility(View.VISIBLE);

            View preView = mPointIVList.get(mInputPassword.length() - 2);
            LinearLayout.LayoutParams params = ((LayoutParams) preView.getLayoutParams());
            params.setMarginEnd(getContext().getResources().getDimensionPixelSize(Dimens.pointMargin));
            preView.setLayoutParams(params);

            for (TextView view : mDigitTVList) {
                view.setClickable(false);
            }
        }

        // Fills the dot for the newest digit: length 1 fills index 0 and length 6 fills index 5.
        ImageView pointView = mPointIVList.get(mInputPassword.length() - 1);
        pointView.setImageResource(Drawables.pointFilled);

        // Called on every digit, so the listener sees partial entries such as "12" as well as full
        // ones.
        if (mPasswordListener != null) {
            mPasswordListener.onInputPassword(mInputPassword);
        }
    }

    /**
     * Recolours every dot with the given drawable, then shakes the whole dot row 10 px left and
     * back in two cycles per 100 ms pass. Because the pass is played once forward and once
     * reversed, the listener fires after about 200 ms.
     */
    private void shakePoint(Animation.AnimationListener listener, int colorResId) {
        if (mPointIVList == null) {
            return;
        }

        for (ImageView view : mPointIVList) {
            view.setImageResource(colorResId);
        }

        Animation animation = new TranslateAnimation(0, -10, 0, 0);
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(100);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(listener);
        mPointRootView.startAnimation(animation);
    }

    public void setPasswordListener(PasswordListener passwordListener) {
        this.mPasswordListener = passwordListener;
    }

    public void onConfirmPasswordInput() {
        reset();
    }

    /**
     * Returns the pad to its empty state: no digits, apply and delete icons invisible, the fifth
     * and sixth dots removed from layout, all dots unfilled and all keys clickable.
     */
    public void reset() {
        mInputPassword = "";
        mApplyIV.setImageAlpha(0);
        mDeleteIV.setImageAlpha(0);
        mPointIVList.get(5).setVisibility(View.GONE);
        mPointIVList.get(4).setVisibility(View.GONE);
        for (ImageView pointIV : mPointIVList) {
            pointIV.setImageResource(Drawables.pointNormal);
        }
        for (TextView view : mDigitTVList) {
            view.setClickable(true);
        }
    }

    /**
     * The dots show the error drawable during the shake, and the entry is cleared only when the
     * shake ends.
     */
    public void onConfirmPasswordNotMatch() {
        this.shakePoint(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                reset();
            }
        }, Drawables.pointError);
    }

    /**
     * The order is: hidden key backgrounds, a shake with filled dots, the dot row hidden, the
     * error text faded in and out over 800 ms each way, then normal keys, the dot row faded back
     * in over 100 ms and reset. Reset at the end discards any digits typed while this runs.
     */
    public void onUnlockPasswordNotMatch() {
        switchHideMode();
        this.shakePoint(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mPointRootView.setVisibility(View.GONE);
                ObjectAnimator errorAnimator = ObjectAnimator.ofFloat(mErrorTV, "alpha", 0, 1)
                        .setDuration(800);
                errorAnimator.setInterpolator(new DecelerateInterpolator());
                errorAnimator.setRepeatCount(1);
                errorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                errorAnimator.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        exitHideMode();
                        mPointRootView.setVisibility(View.VISIBLE);
                        mPointRootView.setAlpha(0);
                        mPointRootView.animate().setDuration(100).alpha(1f).start();
                        reset();
                    }
                });
                errorAnimator.start();
            }
        }, Drawables.pointFilled);
    }

    /**
     * Gives every key, apply and delete included, the hidden background; exitHideMode puts back
     * the normal one, and UnlockView also uses this pair while a countdown ends.
     */
    public void switchHideMode() {
        if (mDigitTVList == null) {
            return;
        }

        for (TextView tv : mDigitTVList) {
            tv.setBackgroundResource(Drawables.keyBackgroundHidden);
        }
        mApplyIV.setBackgroundResource(Drawables.keyBackgroundHidden);
        mDeleteIV.setBackgroundResource(Drawables.keyBackgroundHidden);
    }

    public void exitHideMode() {
        for (TextView tv : mDigitTVList) {
            tv.setBackgroundResource(Drawables.keyBackground);
        }
        mApplyIV.setBackgroundResource(Drawables.keyBackground);
        mDeleteIV.setBackgroundResource(Drawables.keyBackground);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
