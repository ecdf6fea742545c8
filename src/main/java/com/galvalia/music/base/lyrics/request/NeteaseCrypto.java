/*
 * Builds the encrypted form parameters for a NetEase request. The body is AES-CBC encrypted with a
 * preset key and Base64 encoded, then the Base64 text is encrypted again with a key from remote
 * config. The result is placed under "params", beside an "encSecKey" value also read from remote
 * config. Both remote values are read on every call.
 */
package com.galvalia.music.base.lyrics.request;

import config.RemoteConfig;

import com.torlabex.whatsapp.sticker.base.Framework;
import java.util.Base64;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.Lombok;

public abstract class NeteaseCrypto {
    private static String PRESET_KEY = "YOUR_NE_PRESET_KEY";
    private static String AES_IV = "0102030405060708";

    /**
     * Uses a fixed IV and the key's default-charset bytes. AES accepts only 16, 24 or 32 key
     * bytes, so any other length makes init throw. That exception, like any other here, is
     * rethrown unchecked through sneakyThrow.
     */
    public static String aesEncrypt(String data, String key) {
        try {
            byte[] byteData = data.getBytes("UTF-8");

            Cipher encipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(AES_IV.getBytes());
            encipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encryptBytes = encipher.doFinal(byteData);

            String encryptedBase64Str = Base64.getEncoder().encodeToString(encryptBytes);
            return encryptedBase64Str;
        } catch (Exception e) {
            throw Lombok.sneakyThrow(e);
        }
    }

    private static String loadEncSecKey() {
        return RemoteConfig.getString(Framework.getContext(),
                "YOUR_NE_ENC_SEC_KEY",
                "music", "ne_enc_secret_key");
    }

    /**
     * The order matters: the preset-key pass runs first, and its Base64 output is the plaintext
     * for the second pass.
     */
    public static Map buildRequestParams(String body) {
        Map params = new HashMap();
        String encText = aesEncrypt(body, PRESET_KEY);
        encText = aesEncrypt(encText, loadSecretKey());
        params.put("params", encText);
        params.put("encSecKey", loadEncSecKey());
        return params;
    }

    private static String loadSecretKey() {
        return RemoteConfig.getString(Framework.getContext(), "YOUR_NE_SECRET_KEY", "music", "ne_secret_key");
    }
}
