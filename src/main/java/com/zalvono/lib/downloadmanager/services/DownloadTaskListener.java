/*
 * Callbacks a DownloadTask makes on the UI thread: start, progress counting resumed bytes,
 * completion or exception, then onFinal after the outcome.
 */
package com.zalvono.lib.downloadmanager.services;

import com.zalvono.lib.downloadmanager.models.DownloadData;

public interface DownloadTaskListener {

    void onPreExecute(DownloadData data);

    void onComplete(DownloadData data, DownloadTask task);

    void onException(DownloadData data, DownloadTask task, Exception e);

    void onUpdateProgress(DownloadData data, long downloadSize, long totalSize);

    void onFinal();
}
