/*
 * Overlay made of two image halves and a lock icon that animates open and closed.
 * startEnterAnimation fades the lock out over the given time and, when that fade ends, open()
 * slides the left half one width to the left and the right half one width to the right, where they
 * stay. startExitAnimation makes the overlay visible, and exit() slides both halves back from
 * those offsets to their layout positions, then fades the lock in and reports to the caller's
 * listener. cancelAnimation stops the halves and hides the overlay.
 */
package com.galvalia.phone.safe.folder.ui.view;

import app.vault.VaultLayoutIds;
import app.vault.VaultViewIds;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import anim.AnimationEndListener;
import anim.AnimatorEndListener;

public class OpenAnimView extends RelativeLayout {
    /**
     * Length in milliseconds of each half's slide in both open() and exit(); it is static and
     * writable, so a change affects every instance, while the lock fades use their own times.
     */
    public static int DURATION = 600;
    private ImageView mLeftImg;
    private ImageView mRightImg;
    private ImageView mLockImg;

    public OpenAnimView(Context context) {
        this(context, null);
    }

    public OpenAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(VaultLayoutIds.open_anim_view, this);

        mLeftImg = findViewById(VaultViewIds.left_img);
        mRightImg = findViewById(VaultViewIds.right_img);
        mLockImg = findViewById(VaultViewIds.lock_img);

        // Clickable, so touches landing on the overlay are consumed by it instead of reaching
        // views underneath.
        setClickable(true);
    }

    /**
     * Clearing the halves' animations also drops any held offset, so they return to their layout
     * positions before the overlay is hidden.
     */
    public void cancelAnimation() {
        mLeftImg.clearAnimation();
        mRightImg.clearAnimation();
        setVisibility(View.GONE);
    }

    /**
     * duration, in milliseconds, times only the lock fade; the halves then slide for DURATION, so
     * with the default the whole enter sequence lasts duration plus 600 ms.
     */
    public void startEnterAnimation(int duration) {
        mLockImg.animate().alpha(0f).setDuration(duration).setListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                open();
            }
        }).start();
    }

    // Slides both halves back in, then fades the lock icon in
    private void exit(final Animator.AnimatorListener listener) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);

        translateAnimation.setDuration(DURATION);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        // Each translation ends at offset 0, the half's layout position, so it rests in the right
        // place once the animation ends.
        mLeftImg.startAnimation(translateAnimation);
        translateAnimation.startNow();

        AnimationSet rightAnimationSet = new AnimationSet(true);
        TranslateAnimation rightTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);

        rightTranslateAnimation.setDuration(DURATION);

        rightAnimationSet.addAnimation(rightTranslateAnimation);
        // Only the right half's end starts the lock fade; both halves use DURATION, so they finish
        // together, and the caller's listener fires after a further 1000 ms fade.
        rightTranslateAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mLockImg.setVisibility(View.VISIBLE);
                mLockImg.animate().alpha(1f).setDuration(1000).setListener(listener).start();
            }
        });
        rightAnimationSet.setFillAfter(true);

        mRightImg.startAnimation(rightTranslateAnimation);
        rightTranslateAnimation.startNow();
    }

    // Slides the left half out to the left and the right half out to the right
    private void open() {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);

        translateAnimation.setDuration(DURATION);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        // The set carries fillAfter, so it is the one started: the halves stay open.
        mLeftImg.startAnimation(animationSet);
        animationSet.startNow();

        AnimationSet rightAnimationSet = new AnimationSet(true);
        TranslateAnimation rightTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f);

        rightTranslateAnimation.setDuration(DURATION);

        rightAnimationSet.addAnimation(rightTranslateAnimation);
        rightAnimationSet.setFillAfter(true);

        mRightImg.startAnimation(rightAnimationSet);
        rightAnimationSet.startNow();
    }

    public void startExitAnimation(Animator.AnimatorListener listener) {
        setVisibility(View.VISIBLE);
        exit(listener);
    }
}
