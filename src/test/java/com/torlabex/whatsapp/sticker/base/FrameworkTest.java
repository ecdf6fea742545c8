package com.torlabex.whatsapp.sticker.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.torlabex.whatsapp.sticker.api.IVaultService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private static class Vault implements IVaultService {
        @Override
        public void openVault(Context context) {
        }

        @Override
        public void add2Vault(Context context, List<String> paths, Callback callback) {
        }
    }

    @Test
    public void gettersFindTheRegisteredServiceAndGiveNullWhenNoneImplementsIt() {
        Vault vault = new Vault();
        Object named = new Object();
        Framework.register(Framework.ServiceType.VAULT, vault);
        Framework.registerNamed("ytm_service", named);

        assertSame(vault, Framework.getVaultManager());
        assertSame(named, Framework.getService("ytm_service"));
        assertNull(Framework.getTmdbService());
    }
}
