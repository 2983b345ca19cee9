/*
 * Receives scan progress: a start signal, each found item as it appears, then the full result
 * list.
 */
package com.quaronix.powermanager.junkcleaner.callback;

import com.quaronix.powermanager.junkcleaner.model.JunkItem;

import java.util.ArrayList;

public interface ScanCallback {
    void onScanStarted();

    void onItemFound(JunkItem item);

    void onScanFinished(ArrayList<JunkItem> items);
}
