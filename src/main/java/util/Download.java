/*
 * Downloads a URL into a file, returning only once the copy ends.
 */
package util;

public class Download {
    public static void http(String sUrl, String sFilePath){
        HTTP.download_blocking(sUrl, sFilePath);
    }

}
