// Stand-in for the unserved library com.budiyev.android.codescanner (camera QR scanner): the camera preview area; the
// camera is a device, so this is a plain view.
package com.budiyev.android.codescanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {
    public CodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
