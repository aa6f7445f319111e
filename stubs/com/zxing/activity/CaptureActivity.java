// Stand-in for the zxing camera scanner (a device): instead of reading the camera it "sees" the text
// of the system property "capture.text" (set by the start command and the tests) and returns it as
// the scan result, RESULT_OK with extra "result"; with no text set it cancels.
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = System.getProperty("capture.text");
        if (text == null || text.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        }
        finish();
    }
}
