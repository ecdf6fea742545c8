/*
 * A LinearLayout that inflates its own child views into itself and shows a time label with a left
 * and a right button, forwarding each button click to one optional listener. Callers register the
 * listener with setOnAudioAdjustListener and push the label text through updateTime.
 */
package com.galvalia.ringtone.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrelor.R;

public class AudioAdjustView extends LinearLayout {
	public interface AudioAdjustListener {
		void onLeftClick();
		void onRightClick();
	}

	private TextView timeTV;
	private View mLeftIV;
	private View mRightIV;
	private AudioAdjustListener mOnAudioAdjustListener;

	public AudioAdjustView(Context context) {
		this(context, null);
	}

	public AudioAdjustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.voice_music_layout, this);
		bindView(this);
	}

	private void bindView(View view) {
		timeTV = view.findViewById(R.id.timeText);

		mLeftIV = view.findViewById(R.id.leftButton);
		mRightIV = view.findViewById(R.id.rightButton);
		mLeftIV.setOnClickListener(v -> onLeftItemClicked());
		mRightIV.setOnClickListener(v -> onRightItemClicked());
	}

	private void onLeftItemClicked() {
		// Clicks are ignored when no listener is registered, and setting the listener to null
		// later turns forwarding off again.
		if (mOnAudioAdjustListener != null) {
			mOnAudioAdjustListener.onLeftClick();
		}
	}

	private void onRightItemClicked() {
		if (mOnAudioAdjustListener != null) {
			mOnAudioAdjustListener.onRightClick();
		}
	}

	public void setOnAudioAdjustListener(AudioAdjustListener l) {
		mOnAudioAdjustListener = l;
	}

	/**
	 * timeTV is bound in the constructor, so this works as soon as the view exists.
	 */
	public void updateTime(String time) {
		timeTV.setText(time);
	}
}
