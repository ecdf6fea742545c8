package com.mpplay.tmdb.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the media library's match screen: matching runs against the TMDB service, which is
 * not reached here. It lists the files that it was handed ("fileSourceItems" or "fileSourceItem")
 * under the "title" extra.
 */
public class TmdbMatchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<TmdbFileSourceItemInfo> items = new ArrayList<>();
        Object list = getIntent().getSerializableExtra("fileSourceItems");
        if (list instanceof List) {
            items.addAll((List<TmdbFileSourceItemInfo>) list);
        }
        Object item = getIntent().getSerializableExtra("fileSourceItem");
        if (item instanceof TmdbFileSourceItemInfo) {
            items.add((TmdbFileSourceItemInfo) item);
        }
        StringBuilder text = new StringBuilder();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            text.append(title).append('\n');
        }
        for (TmdbFileSourceItemInfo info : items) {
            text.append(info.title != null ? info.title : info.path).append('\n');
        }
        TextView textView = new TextView(this);
        textView.setText(text);
        setContentView(textView);
    }
}
