/*
 * A process-wide singleton that returns a new HashMap copied from the registered supplier's map,
 * or an empty map when no supplier is set.
 */
package app.params;

import java.util.HashMap;
import java.util.Map;

public class ParamsHolder {

    public interface ParamsSupplier {
        public Map getParams();
    }

    private int timeoutMillis = 2000;
    private static final ParamsHolder instance = new ParamsHolder();
    private ParamsSupplier paramsSupplier;

    private ParamsHolder() {
    }

    public static ParamsHolder getInstance() {
        return instance;
    }

    /**
     * Each call builds a new map, so a caller's edits never reach the supplier's own map object.
     */
    public Map getParams() {
        Map params = new HashMap();
        if (paramsSupplier != null) {
            params.putAll(paramsSupplier.getParams());
        }
        return params;
    }

    public void setParamsSupplier(ParamsSupplier paramsSupplier) {
        this.paramsSupplier = paramsSupplier;
    }
}
