package com.torlabex.whatsapp.sticker.base;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.util.ReviewHelper;

/**
 * Asks the user to rate the app: "Rate" goes to the in-app review or the store page.
 */
public class ReviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.review_title)
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.review_rate, (dialog, which) -> ReviewHelper.requestReview(this))
                .setNegativeButton(R.string.review_later, null)
                .setOnDismissListener(dialog -> finish())
                .show();
    }
}
