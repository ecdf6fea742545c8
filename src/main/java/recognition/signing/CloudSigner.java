/*
 * A static entry point that forwards sign requests to one shared CloudSignerFactory set when the
 * class loads.
 */
package recognition.signing;

import com.acrcloud.rec.utils.ACRCloudException;

import java.util.Map;

public abstract class CloudSigner {
    private static CloudSignerFactory factory = new DefaultCloudSignerFactory();

    public static String sign(String signString, Map options, int timestamp) throws ACRCloudException {
        return factory.sign(signString, options, timestamp);
    }
}
