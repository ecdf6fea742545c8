/*
 * Floating button that inflates its own layout, starts a looping breathe animation behind the add
 * control and opens RingtoneSongSelectActivity when the add control is tapped. The animation runs
 * from construction until the view is detached from its window, where it is stopped.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import resources.ColorIds;
import app.resources.LayoutIds;
import resources.ViewIds;

import com.galvalia.ringtone.ui.RingtoneSongSelectActivity;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.BreatheView;

public class CreateRingtoneBtn extends LinearLayout {

    private BreatheView mBreatheView;

    private View mAddFloatBut;

    public CreateRingtoneBtn(Context context) {
        this(context, null);
    }

    public CreateRingtoneBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.create_ringtone_btn, this);

        bindView(this);
        // Runs after bindView because initBreathView uses mBreatheView, which stays null until
        // bindView has found it.
        initBreathView(context);
    }

    private void bindView(View root) {
        mBreatheView = root.findViewById(ViewIds.breath_view);
        mAddFloatBut = root.findViewById(ViewIds.add_float_but);
        mAddFloatBut.setOnClickListener(v -> onAddBtnClicked());
    }

    private void initBreathView(Context context) {
        mBreatheView
                .setInterval(3000)
                .setCoreRadius(5)
                .setDiffusMaxWidth(DensityUtils.dp2px(getContext(), 50))
                .setDiffusColor(context.getResources().getColor(ColorIds.breathe_diffuse))
                .setCoreColor(Color.TRANSPARENT)
                .onStart();
    }

    private void onAddBtnClicked() {
        Intent intent = new Intent(getContext(), RingtoneSongSelectActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation started in initBreathView so it does not keep running for a view
        // that is no longer on screen.
        mBreatheView.onStop();
    }
}
