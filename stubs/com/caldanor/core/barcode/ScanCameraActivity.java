package com.caldanor.core.barcode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the camera scanner (a device): a plain screen. The scanned text is the device's
 * part, handed back as the result: result_type 1 and result_string.
 */
public class ScanCameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("将二维码放入框内，即可自动扫描");
        setContentView(text);
    }
}
