package recognition.signing;

import android.util.Base64;

import com.acrcloud.rec.utils.ACRCloudException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request with HMAC-SHA1 under the options' "access_secret": the string to sign is
 * signString with the timestamp as its last line, and the signature is its base64.
 */
public class DefaultCloudSignerFactory implements CloudSignerFactory {

    @Override
    public String sign(String signString, Map options, int timestamp) throws ACRCloudException {
        Object secret = options == null ? null : options.get("access_secret");
        if (secret == null) {
            throw new ACRCloudException("access_secret is missing");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.toString().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal((signString + "\n" + timestamp).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new ACRCloudException("sign error", e);
        }
    }
}
