package com.torlabex.fb.download.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elrelor.R;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.MediaFormat;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.fb.download.ui.view.ImageMediaFormatSelectView;
import com.torlabex.fb.download.ui.view.VideoMediaFormatSelectView;
import com.torlabex.fb.download.ui.view.VideoView;

import h6.MediaFormatAdapter;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import app.overlay.NoResourceManager;
import toast.ToastUtils;

/**
 * The download select screen: what a page or post offers ("sources" or "sourceInfo", a SourceInfo)
 * with a preview of its first video, the video formats and the images to pick from, and the
 * download of the picked one. A source with nothing to save shows the "no resource" panel instead.
 */
public class DownloadSelectActivity extends AppCompatActivity {
    private SourceInfo sourceInfo;
    private VideoMediaFormatSelectView videoFormatView;
    private MediaFormat selectedImage;
    private boolean imagePicked;
    private final List<MediaFormat> videoFormats = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceInfo = (SourceInfo) getIntent().getSerializableExtra("sources");
        if (sourceInfo == null) {
            sourceInfo = (SourceInfo) getIntent().getSerializableExtra("sourceInfo");
        }
        if (sourceInfo == null || sourceInfo.isNoMedia()) {
            String url = sourceInfo == null ? null : sourceInfo.sourceWebsiteUrl;
            NoResourceManager.getInstance().show(this, url == null ? "" : url, null, null);
            finish();
            return;
        }
        setContentView(R.layout.activity_download_select);
        ((TextView) findViewById(R.id.download_select_title)).setText(sourceInfo.getTitle());

        List<MediaFormat> images = new ArrayList<>();
        for (MediaFormat format : sourceInfo.getAllMediaFormat()) {
            if (format.mediaType == 1) {
                images.add(format);
            } else {
                videoFormats.add(format);
            }
        }
        videoFormatView = findViewById(R.id.download_select_video_formats);
        videoFormatView.init(videoFormats, false);
        videoFormatView.setVisibility(videoFormats.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.download_select_video_heading).setVisibility(videoFormatView.getVisibility());
        ImageMediaFormatSelectView imageFormatView = findViewById(R.id.download_select_image_formats);
        imageFormatView.init(images);
        MediaFormatAdapter videoAdapter = (MediaFormatAdapter) videoFormatView.getAdapter();
        MediaFormatAdapter imageAdapter = (MediaFormatAdapter) imageFormatView.getAdapter();
        imageFormatView.setOnResolutionSelectListener(format -> {
            selectedImage = format;
            imagePicked = true;
            videoAdapter.setSelected(-1);
        });
        videoFormatView.setOnSelectListener(item -> {
            imagePicked = false;
            imageAdapter.setSelected(-1);
        });
        imageFormatView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.download_select_image_heading).setVisibility(imageFormatView.getVisibility());
        selectedImage = images.isEmpty() ? null : images.get(0);
        // The cell drawn picked at the start is what downloads: the first video format, else the
        // first image.
        (videoFormats.isEmpty() ? imageAdapter : videoAdapter).setSelected(0);

        String site = sourceInfo.sourceWebsiteUrl;
        boolean noWatermark = !TextUtils.isEmpty(site) && site.contains(ApiUrls.getTikTokUrl());
        // On the short-video site the hint decides itself whether it still shows (once only).
        if (!noWatermark) {
            findViewById(R.id.download_select_no_watermark).setVisibility(View.GONE);
        }

        VideoView preview = findViewById(R.id.download_select_preview);
        SourceInfo.MediaItem first = sourceInfo.mediaItemList.get(0);
        if (first.isVideo() && !TextUtils.isEmpty(first.getPlayUrl())) {
            preview.init(first.getPlayUrl());
        } else {
            preview.setVisibility(View.GONE);
        }
        findViewById(R.id.download_select_button).setOnClickListener(v -> download());
    }

    /** The format picked last: an image once one is picked, else the picked video format. */
    MediaFormat getSelectedFormat() {
        if (!videoFormats.isEmpty() && !imagePicked) {
            SourceInfo.MediaItem item = videoFormatView.getSelectItem();
            return item == null || item.allTypeMediaList.isEmpty() ? null : item.allTypeMediaList.get(0);
        }
        return selectedImage;
    }

    private void download() {
        MediaFormat format = getSelectedFormat();
        if (format == null) {
            return;
        }
        DownloadManager.getInstance().enqueueTask(this, new DownloadItem(sourceInfo, format), null);
        ToastUtils.makeText(this, getString(R.string.download_select_added)).show();
        finish();
    }
}
