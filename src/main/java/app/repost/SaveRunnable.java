/*
 * Passed to ActivityUtils.runWithPermission; running it only queues a PostSaveRunnable on
 * TaskExecutor, so the blocking save leaves the calling thread.
 */
package app.repost;

import com.dalmelia.lib.uitls.TaskExecutor;

class SaveRunnable implements Runnable {

    final GalleryImageSaver saver;
    final SaveCallback callback;

    SaveRunnable(GalleryImageSaver saver, SaveCallback callback) {
        this.saver = saver;
        this.callback = callback;
    }

    @Override
    public void run() {
        TaskExecutor.execute(new PostSaveRunnable(this));
    }
}
