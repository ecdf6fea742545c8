package res;

import com.elrelor.R;

public final class Layouts {
    private Layouts() {
    }
    public static final int floatImportTipView = R.layout.float_import_tip_view;
    public static final int requestPermissionView = R.layout.request_permission_view;
}
