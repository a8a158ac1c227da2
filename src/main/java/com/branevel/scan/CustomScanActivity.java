package com.branevel.scan;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR/barcode scanner started from the home page; the result goes back to the caller.
 */
public class CustomScanActivity extends CaptureActivity {
}
