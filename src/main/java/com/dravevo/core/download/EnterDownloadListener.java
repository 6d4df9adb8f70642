/*
 * Callback that receives a download operation string together with its model.
 */
package com.dravevo.core.download;

import com.dravevo.core.model.XDownloadModel;

public interface EnterDownloadListener {

    void onDownload(String operation, XDownloadModel downloadModel);
}
