package app.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A RemoteMediaClient.Listener whose callbacks do nothing; subclasses override those they need.
 */
public abstract class MediaClientListenerAdapter implements RemoteMediaClient.Listener {
    @Override
    public void onStatusUpdated() {
    }

    @Override
    public void onMetadataUpdated() {
    }

    @Override
    public void onQueueStatusUpdated() {
    }

    @Override
    public void onPreloadStatusUpdated() {
    }

    @Override
    public void onSendingRemoteMediaRequest() {
    }

    @Override
    public void onAdBreakStatusUpdated() {
    }
}
