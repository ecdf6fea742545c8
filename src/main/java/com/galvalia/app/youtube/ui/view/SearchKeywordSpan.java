/*
 * Defines a clickable text span that opens YTSearchActivity when tapped. It passes along its
 * keyword and a searchNow flag set to true. The span is drawn in a fixed blue with no underline.
 */
package com.galvalia.app.youtube.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galvalia.app.youtube.ui.YTSearchActivity;

public class SearchKeywordSpan extends ClickableSpan {

    private String keyword;
    private Context context;

    public SearchKeywordSpan(Context context, String keyword) {
        this.context = context;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(context, YTSearchActivity.class);
        intent.putExtra("keyword", keyword);
        intent.putExtra("searchNow", true);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link styling: the color is fixed regardless of theme, and the
        // underline is turned off.
        ds.setColor(Color.parseColor("#1259c3"));
        ds.setUnderlineText(false);
    }
}
