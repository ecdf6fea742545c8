package com.galvalia.ringtone.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.galvalia.ringtone.mode.Ringtone;

/**
 * A ringtone's round cover: its own picture when it has one (a song's cover for own crops), else
 * its background colour. It turns while the ringtone plays.
 */
public class RingtoneCoverView extends AppCompatImageView {
    public RingtoneCoverView(Context context) {
        this(context, null);
    }

    public RingtoneCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindRingtone(Ringtone ringtone) {
        if (TextUtils.isEmpty(ringtone.imgPath)) {
            Glide.with(this).clear(this);
            Glide.with(this).load(ringtone.getBackground()).transform(new CircleCrop()).into(this);
        } else {
            Glide.with(this).load(ringtone.imgPath).placeholder(ringtone.getBackground())
                    .transform(new CircleCrop()).into(this);
        }
    }

    public void startPlaying() {
        if (getAnimation() != null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopPlaying() {
        clearAnimation();
    }
}
