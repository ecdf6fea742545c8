/*
 * Runs the gallery save on a TaskExecutor thread, using the saver and callback held by its
 * SaveRunnable.
 */
package app.repost;

class PostSaveRunnable implements Runnable {

    final SaveRunnable saveRunnable;

    PostSaveRunnable(SaveRunnable saveRunnable) {
        this.saveRunnable = saveRunnable;
    }

    @Override
    public void run() {
        GalleryImageSaver.invokeSave(saveRunnable.saver, saveRunnable.callback);
    }
}
