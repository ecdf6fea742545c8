package app.res;

import com.elrelor.R;

public final class AppIds {
    private AppIds() {
    }
    public static final int aboutId = R.id.about_id;
    public static final int accountId = R.id.account_id;
    public static final int analyzeId = R.id.analyze_id;
    public static final int audioQualityId = R.id.audio_quality_id;
    public static final int backupRestoreId = R.id.backup_restore_id;
    public static final int backupSectionId = R.id.backup_section_id;
    public static final int concurrentId = R.id.concurrent_id;
    public static final int downloadSettingId = R.id.download_setting_id;
    public static final int extraGroupId = R.id.extra_group_id;
    public static final int feedbackId = R.id.feedback_id;
    public static final int floatGuideId = R.id.float_guide_id;
    public static final int grant_permission_btn = R.id.grant_permission_btn;
    public static final int lyricSettingId = R.id.lyric_setting_id;
    public static final int maxCountId = R.id.max_count_id;
    public static final int pagerId = R.id.pager_id;
    public static final int progress_container = R.id.progress_container;
    public static final int recentItemId = R.id.recent_item_id;
    public static final int recyclerId = R.id.recycler_id;
    public static final int recycler_view = R.id.recycler_view;
    public static final int remainCountId = R.id.remain_count_id;
    public static final int scan_guide = R.id.scan_guide;
    public static final int supportGroupId = R.id.support_group_id;
    public static final int syncItemId = R.id.sync_item_id;
    public static final int syncSectionId = R.id.sync_section_id;
    public static final int tabLayoutId = R.id.tab_layout_id;
    public static final int videoQualityId = R.id.video_quality_id;
    public static final int volumeSeekBarId = R.id.volume_seek_bar_id;
}
