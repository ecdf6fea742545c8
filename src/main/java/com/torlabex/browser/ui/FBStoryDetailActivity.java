package com.torlabex.browser.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import app.base.ToolbarBaseActivity;

/**
 * The story detail screen that the story lists open. Nothing loads a story's data by its id, so it
 * shows the id that the intent hands over.
 */
public class FBStoryDetailActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String storyId = getIntent().getStringExtra("storyId");
        TextView storyView = new TextView(this);
        storyView.setGravity(Gravity.CENTER);
        storyView.setText(storyId);
        setContentView(storyView);
        setTitleText(storyId);
    }
}
