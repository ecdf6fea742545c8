package message;

import androidx.work.Data;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes messages (pushed or scheduled data) to the handlers registered for their type.
 */
public class MessageDispatcher {
    public interface MessageHandler {
        void onMessage(Data data);
    }

    private static final Map<String, List<MessageHandler>> handlers = new ConcurrentHashMap<>();

    public static void register(String type, MessageHandler handler) {
        handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    /** Hands the data to every handler of its type; false when none is registered. */
    public static boolean dispatch(String type, Data data) {
        List<MessageHandler> list = handlers.get(type);
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (MessageHandler handler : list) {
            handler.onMessage(data);
        }
        return true;
    }
}
