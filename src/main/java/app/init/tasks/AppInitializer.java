/*
 * Builds the app's startup task group. The constructor does three things. In the main process,
 * when StringHelper allows it, it adds a shortcut that opens the backup and restore screen. It
 * always installs a provider of player fragments. It installs a provider of tab fragments only
 * when a companion app is detected. createInitTasks then returns the ordered list of tasks that
 * the base group runs: the AppInitModule tasks first, the backup guide last. These providers are
 * set during construction, so they are already in place by the time createInitTasks can be called
 * on the instance.
 */
package app.init.tasks;

import app.fragments.StationsFragment;

import podcast.RelatedPodcastFragment;
import podcast.PodcastDetailFragment;

import youtube.nav.YtmItemNavigator;

import com.galvalia.app.youtube.music.ui.MusicPlayerFragment;
import com.galvalia.app.youtube.music.ui.QueueFragment;
import com.galvalia.app.youtube.music.ui.VideoMusicPlayerFragment;
import com.galvalia.app.youtube.music.ui.VideoPlayerFragment;
import com.galvalia.app.youtube.music.ui.YTMusicSearchEmptyFragment;
import com.galvalia.app.youtube.music.ui.YTMusicSearchPlaceholderFragment;
import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.torlabex.whatsapp.sticker.util.ShortcutRegistry;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTaskGroup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.init.tasks2.AppInitModule;
import appres.AppStrings;
import appres.DrawableRes;
import commoninit.CommonInitTask;
import featureinit.FeatureInitTask;

public class AppInitializer extends InitTaskGroup {

    public AppInitializer(Context context) {
        super(context);
        // Only the main process registers the shortcut, and only when canAddShortcut allows it;
        // other processes skip this block.
        if (ThreadUtils.isMainProcess(context)) {
            if (StringHelper.canAddShortcut(context)) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null, context, MusicBackupRestoreActivity.class);
                // The shortcut id is always "backup", so every construction builds a shortcut with
                // that same id.
                ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "backup")
                        .setShortLabel(context.getString(AppStrings.backup_shortcut_label))
                        .setIcon(Icon.createWithResource(context, DrawableRes.backup_shortcut_icon))
                        .setIntent(intent)
                        .build();
                ShortcutRegistry.addShortcut(shortcut);
            }
        }

        // Each getter builds a new fragment on every call and caches nothing. The mapping is by
        // method: for example, getMiniPlayFragment yields a QueueFragment. To swap a screen,
        // change the class returned here.
        PlayerFragmentHolder.setPlayerFragmentProvider(new PlayerFragmentHolder.PlayerFragmentProvider() {
            @Override
            public Fragment getOutVideoFragment() {
                return new YTMusicSearchPlaceholderFragment();
            }

            @Override
            public Fragment getVideoListFragment() {
                return new VideoPlayerFragment();
            }

            @Override
            public Fragment getVideoFragment() {
                return new VideoMusicPlayerFragment();
            }

            @Override
            public Fragment getPlayFragment() {
                return new MusicPlayerFragment();
            }

            @Override
            public Fragment getMiniPlayFragment() {
                return new QueueFragment();
            }

            @Override
            public Fragment getPlayOutFragment() {
                return new YTMusicSearchEmptyFragment();
            }
        });

        // If no companion app is detected, no tab provider is set here, and PlayerFragmentHolder
        // keeps whatever it already had.
        if (YtmItemNavigator.hasCompanionAppInstalled()) {
            PlayerFragmentHolder.setTabFragmentProvider(new PlayerFragmentHolder.TabFragmentProvider() {
                @Override
                public Fragment getYtmPlaylistDetailFragment() {
                    return new PodcastDetailFragment();
                }

                @Override
                public Fragment getYtmRelatedPodcastFragment() {
                    return new RelatedPodcastFragment();
                }

                @Override
                public Fragment getStationTabFragment() {
                    return new StationsFragment();
                }
            });
        }
    }

    @Override
    public List createInitTasks() {
        // The list is raw, and its order is the order handed to the base group. AppInitModule's
        // tasks come first, and MusicBackupGuideTask comes after every task that loads playlist
        // data.
        List inits = new ArrayList<>();
        inits.addAll(new AppInitModule(context).createInitTasks());
        inits.add(new CommonInitTask(context));
        inits.add(new MusicInitTask(context));
        inits.add(new MusicBackupTask(context));
        inits.add(new MusicLibraryInitTask(context));
        inits.add(new FeatureInitTask(context));
        inits.add(new MusicBackupGuideTask(context));
        return inits;
    }

}
