// Replacement for PRDownloader written for this project: the failure handed to onError (an HTTP error
// status or an I/O failure; the cause is logged).
package com.downloader;

public class Error {
    Error() {
    }
}
