package com.drarinor.image.twodimension.zxing;

/**
 * Told the text of a scanned code.
 */
public interface ScanResultListener {
    void onScanResult(boolean success, String result);
}
