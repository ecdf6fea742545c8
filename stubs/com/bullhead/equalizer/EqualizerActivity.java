/*
 * Stand-in for com.bullhead.equalizer.EqualizerActivity of the AndroidEqualizer library, which no
 * registry reached here serves: a screen with one slider per band of the platform equalizer on
 * the output mix, each moving that band's level.
 */
package com.bullhead.equalizer;

import android.app.Activity;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class EqualizerActivity extends Activity {

    private Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout bands = new LinearLayout(this);
        bands.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        bands.setPadding(padding, padding, padding, padding);
        setContentView(bands);
        try {
            equalizer = new Equalizer(0, 0);
            equalizer.setEnabled(true);
        } catch (RuntimeException e) {
            TextView message = new TextView(this);
            message.setText(String.valueOf(e.getMessage()));
            bands.addView(message);
            return;
        }
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView label = new TextView(this);
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            SeekBar level = new SeekBar(this);
            level.setMax(range[1] - range[0]);
            try {
                level.setProgress(equalizer.getBandLevel(band) - range[0]);
            } catch (RuntimeException e) {
                // A band whose level can't be read starts flat (0 mB).
                level.setProgress(-range[0]);
            }
            final short current = band;
            level.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(current, (short) (progress + range[0]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(label);
            bands.addView(level);
        }
    }

    @Override
    protected void onDestroy() {
        if (equalizer != null) {
            equalizer.release();
        }
        super.onDestroy();
    }
}
