// Stand-in for the unserved library com.budiyev.android.codescanner (camera QR scanner): receives what a scan decoded.
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

public interface DecodeCallback {
    void onDecoded(Result result);
}
