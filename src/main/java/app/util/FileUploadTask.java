/*
 * Runs uploads off the caller's thread. Each execute call puts one task on a shared cached pool,
 * and that task hands each file in order to the listener; the sends then finish asynchronously, in
 * any order.
 */
package app.util;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.request.UploadListener;

public class FileUploadTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final UploadListener listener;

    public FileUploadTask(UploadListener listener) {
        this.listener = listener;
    }

    public void execute(File... files) {
        EXECUTOR.execute(() -> {
            for (File file : files) listener.upload(file);
        });
    }
}
