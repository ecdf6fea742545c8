/*
 * Produces a signature string from input text, options and timestamp.
 */
package recognition.signing;

import com.acrcloud.rec.utils.ACRCloudException;

import java.util.Map;

public interface CloudSignerFactory {
    String sign(String signString, Map options, int timestamp) throws ACRCloudException;
}
