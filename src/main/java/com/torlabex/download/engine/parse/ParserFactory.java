package com.torlabex.download.engine.parse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The music parse engines by source name ("spotify", "apple", "tidal", ...), registered at start
 * by RegisterParseTask.
 */
public final class ParserFactory {

    /** A parser of one music source's links. */
    public interface ParseEngine {
    }

    private static final Map<String, ParseEngine> engines = new ConcurrentHashMap<>();

    private ParserFactory() {
    }

    public static void registerParseEngine(String source, ParseEngine engine) {
        engines.put(source, engine);
    }
}
