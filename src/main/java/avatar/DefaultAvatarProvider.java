package avatar;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlabex.whatsapp.sticker.api.IAccountService;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user as the screens show it, from the account service, plus this install's GUID.
 */
public final class DefaultAvatarProvider {
    /** The profile server's key; blank in this build, as the other keys are. */
    public static String serverKey = "";

    private static final DefaultAvatarProvider INSTANCE = new DefaultAvatarProvider();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onClose();

        void onStartBackup();
    }

    private DefaultAvatarProvider() {
    }

    public static DefaultAvatarProvider getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        IAccountService account = Framework.getAccountService();
        return account != null && account.checkLoginStatus(Framework.getContext());
    }

    public String getUserId() {
        IAccountService account = Framework.getAccountService();
        return account == null ? null : account.getAccountId();
    }

    /** The name shown for the user: the account id, as the account service has no other. */
    public String getUserName() {
        String id = getUserId();
        return id == null ? "" : id;
    }

    public String getSubtitle() {
        IAccountService account = Framework.getAccountService();
        String type = account == null ? null : account.getAccountType();
        return type == null ? "" : type;
    }

    /** No profile picture service is at hand, so there is none. */
    public String getAvatarUrl() {
        return null;
    }

    /** An id made once for this install and kept. */
    public synchronized String getGuid() {
        SharedPreferences prefs = Framework.getContext().getSharedPreferences("avatar", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
