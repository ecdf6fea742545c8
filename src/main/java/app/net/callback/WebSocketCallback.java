/*
 * A callback interface that adds socket connect and server-socket request events to the inherited
 * exception callback.
 */
package app.net.callback;

import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.AsyncSocket;

public interface WebSocketCallback extends ExceptionCallback {

    void onSocketConnect(AsyncSocket webSocket);

    void onSocketRequest(AsyncServerSocket request);
}
