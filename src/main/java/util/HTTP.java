/*
 * Copies a URL's body into a local file, either directly on the calling thread or through a
 * background task that reports progress to the installation view. The task path wraps the stream
 * in a CallbackByteChannel, which calls back with a percentage; the callback updates the view on
 * the JavaFX thread and closes the channel if the alert has been dismissed. The content length for
 * those percentages is fetched first with its own connection.
 */
package util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javafx.application.Platform;
import javafx.concurrent.Task;

import view.InstallationView;

public class HTTP {
    /**
     * Holds the view passed to the most recent download call.
     */
    public static InstallationView installationview;

    /**
     * Returns true only when at least one byte was written. An empty body returns false, although
     * the output file has still been created. Any failure is logged and also gives false.
     */
    public static boolean download_blocking(String sUrl, String sFilePath) {
        try (ReadableByteChannel rbc = Channels.newChannel(new URL(sUrl).openStream());
             FileOutputStream fos = new FileOutputStream(sFilePath)) {
            // A count of Long.MAX_VALUE means the copy runs until the source stream ends.
            long l = fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            if (l > 0) {
                return true;
            }
            return false;
        } catch (MalformedURLException e) {
            Log.error(e.toString());
        } catch (FileNotFoundException e) {
            Log.error(e.toString());
        } catch (IOException e) {
            Log.error(e.toString());
        }
        return false;
    }

    /**
     * The copy runs in a Task on a new thread, but join makes the caller wait until that thread
     * ends; progress comes through the CallbackByteChannel calling HTTP::callback. Errors are
     * logged, not returned.
     */
    public static void download(String sUrl, String sFilePath, InstallationView view) {
        installationview = view;
        Task<Void> task = new Task<Void>() {
            @Override public Void call() {
                try {
                    URL url = new URL(sUrl);
                    try (ReadableByteChannel rbc =  new CallbackByteChannel(Channels.newChannel(url.openStream()), contentLength(url), HTTP::callback);
                         FileOutputStream fos = new FileOutputStream(sFilePath)) {
                        fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                    }
                } catch (Exception e) {
                    Log.error(e.toString());
                }
                return null;
            }
        };
        Thread th = new Thread(task);
        th.start();
        try {
            // An interrupt while waiting is ignored and the method simply returns.
            th.join();
        }catch (InterruptedException e1) { }
    }

    /**
     * Runs on the JavaFX thread through runLater, because it touches UI controls. It closes the
     * channel being read once the installation alert is no longer showing.
     */
    public static void callback(CallbackByteChannel rbc, double progress) {
        Platform.runLater(new Runnable() {
            @Override public void run() {
                // The cast truncates, so 42.9 shows as 42%.
                InstallationView.progressInfo("Downloading Fabric Binaries... "+(int)progress+"%");
                if(!InstallationView.alert.isShowing()) {
                    try {
                        rbc.close();
                    } catch (IOException e) {}
                }
            }
        });
    }

    /**
     * Returns the server's reported length, or -1 when it is unknown or the connection fails.
     */
    static int contentLength(URL url) {
        int contentLength = -1;
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            contentLength = connection.getContentLength();
            connection.disconnect();
        } catch (Exception ex) {
        }
        return contentLength;
    }

}
