package app.net.callback;

import com.koushikdutta.async.f_2;
import com.koushikdutta.async.h_2;

public interface DataCallback {

    void onData(h_2 source, f_2 byteBufferList);

    /**
     * Ignores the data apart from calling y() on each buffer list it receives.
     */
    class ClosingDataCallback implements DataCallback {
        @Override
        public void onData(h_2 source, f_2 byteBufferList) {
            byteBufferList.y();
        }
    }
}
