package com.torlabex.whatsapp.sticker.api;

import android.content.Context;

import java.util.List;

/**
 * The private vault; registered as Framework.ServiceType.VAULT and read through
 * Framework.getVaultManager().
 */
public interface IVaultService {
    void openVault(Context context);

    void add2Vault(Context context, List<String> paths, Callback callback);

    interface Callback {
        void onResult(boolean success);
    }
}
