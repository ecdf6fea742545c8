package com.galvalia.phone.safe.folder.api;

import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.dalmelia.lib.uitls.ThreadUtils;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;
import com.galvalia.phone.safe.folder.ui.SFMainActivity;
import com.torlabex.whatsapp.sticker.api.IVaultService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import vault.VaultUris;

/**
 * The vault: opens its screen, and moves files into the app's private vault folder, recording each
 * in the vault table.
 */
public class VaultServiceImpl implements IVaultService {

    @Override
    public void openVault(Context context) {
        Intent intent = new Intent(context, SFMainActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void add2Vault(Context context, List<String> paths, Callback callback) {
        Context app = context.getApplicationContext();
        new Thread(() -> {
            boolean success = !paths.isEmpty();
            for (String path : paths) {
                success &= add(app, path);
            }
            boolean result = success;
            ThreadUtils.runOnUiThread(() -> callback.onResult(result));
        }, "vault-add").start();
    }

    /** Moves one file into the vault; false when it is missing or cannot be moved. */
    public static boolean add(Context context, String path) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            return false;
        }
        File dir = getVaultDir(context);
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + "_" + source.getName());
        VaultItemInfo info = new VaultItemInfo();
        info.name = source.getName();
        info.originPath = source.getAbsolutePath();
        info.size = source.length();
        info.path = target.getAbsolutePath();
        info.mimeType = getMimeType(source.getName());
        info.mediaType = getMediaType(info.mimeType);
        info.addTime = System.currentTimeMillis();
        try {
            Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        context.getContentResolver().insert(VaultUris.ROOT, info.toContentValues());
        return true;
    }

    public static File getVaultDir(Context context) {
        return new File(context.getFilesDir(), "vault");
    }

    static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    static int getMediaType(String mimeType) {
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            return VaultItemInfo.TYPE_MEDIA;
        }
        return mimeType.startsWith("audio/") ? VaultItemInfo.TYPE_AUDIO : VaultItemInfo.TYPE_FILE;
    }
}
