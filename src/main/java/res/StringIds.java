package res;

import com.elrelor.R;

public final class StringIds {
    private StringIds() {
    }
    public static final int deleteFavoriteConfirm = R.string.delete_favorite_confirm;
}
