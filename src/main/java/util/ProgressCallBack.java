/*
 * Receives a channel and its progress, as HTTP.callback does.
 */
package util;

interface ProgressCallBack {
    void callback(CallbackByteChannel rbc, double d);
}
