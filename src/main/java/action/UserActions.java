package action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import com.elrelor.R;
import com.torlabex.instagram.ui.InsFollowAnalysisActivity;
import com.torlabex.instagram.ui.InsLeastPopularStoryActivity;
import com.torlabex.instagram.ui.InsMostPopularStoryActivity;
import com.torlabex.instagram.ui.InsTrayListActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import config.InstagramUrlConfig;

/**
 * The photo-site tool's user actions: the dashboard's menu of further screens, and a profile
 * opened in the site's app (or its web page when the app is missing).
 */
public final class UserActions {
    private UserActions() {
    }

    public static void showMoreMenu(Activity activity, View anchor) {
        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.getMenu().add(0, 0, 0, R.string.ins_more_menu_analysis);
        menu.getMenu().add(0, 1, 1, R.string.ins_more_menu_stories);
        menu.getMenu().add(0, 2, 2, R.string.most_popular_story_title);
        menu.getMenu().add(0, 3, 3, R.string.least_popular_story_title);
        menu.setOnMenuItemClickListener(item -> {
            Class<?>[] screens = {InsFollowAnalysisActivity.class, InsTrayListActivity.class,
                    InsMostPopularStoryActivity.class, InsLeastPopularStoryActivity.class};
            activity.startActivity(new Intent(activity, screens[item.getItemId()]));
            return true;
        });
        menu.show();
    }

    public static void openInstagramProfile(Activity activity, String username) {
        Uri uri = Uri.parse(InstagramUrlConfig.getHost() + "/" + username + "/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(BaseConstants.Packages.INSTAGRAM);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
