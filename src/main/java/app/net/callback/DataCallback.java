/*
 * Defines a callback that receives data from an emitter. The nested implementation recycles each
 * received buffer list without reading it.
 */
package app.net.callback;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface DataCallback {

    void onData(DataEmitter source, ByteBufferList byteBufferList);

    class ClosingDataCallback implements DataCallback {
        @Override
        public void onData(DataEmitter source, ByteBufferList byteBufferList) {
            byteBufferList.recycle();
        }
    }
}
