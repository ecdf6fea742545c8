package app.net.callback;

import com.koushikdutta.async.c_2;
import com.koushikdutta.async.d_2;

/**
 * Errors arrive through the inherited onException; the two methods below cover connect and request
 * events.
 */
public interface WebSocketCallback extends ExceptionCallback {

    void onSocketConnect(d_2 webSocket);

    void onSocketRequest(c_2 request);
}
