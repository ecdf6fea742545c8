package vaultdata;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import java.util.ArrayList;
import java.util.List;

import vault.VaultUris;

/**
 * Reads the vault's items of one type (VaultItemInfo.TYPE_*), newest first.
 */
public class VaultItemLoader {

    /**
     * selection and selectionArgs narrow the list further; nameFilter keeps names that contain it.
     */
    public static List<VaultItemInfo> load(Context context, int type, String selection, String nameFilter,
                                           String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("media_type = ?");
        args.add(String.valueOf(type));
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                for (String arg : selectionArgs) {
                    args.add(arg);
                }
            }
        }
        if (!TextUtils.isEmpty(nameFilter)) {
            where.append(" AND name LIKE ?");
            args.add("%" + nameFilter + "%");
        }
        return query(context, where.toString(), args.toArray(new String[0]));
    }

    /** The items of a type under one parent (-1: the top level). */
    public static List<VaultItemInfo> loadItems(Context context, int type, long parentId, String exportPathId, int mediaType) {
        return query(context, "media_type = ? AND parent_id = ?", new String[]{String.valueOf(type), String.valueOf(parentId)});
    }

    private static List<VaultItemInfo> query(Context context, String where, String[] args) {
        List<VaultItemInfo> list = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(VaultUris.ROOT, null, where, args, "add_time DESC")) {
            while (c != null && c.moveToNext()) {
                list.add(VaultItemInfo.fromCursor(c));
            }
        }
        return list;
    }
}
