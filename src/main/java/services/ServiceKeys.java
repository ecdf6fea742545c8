package services;

/**
 * Names under which services are registered with Framework.registerNamed.
 */
public final class ServiceKeys {
    public static final String CHART_SERVICE = "chart_service";

    private ServiceKeys() {
    }
}
