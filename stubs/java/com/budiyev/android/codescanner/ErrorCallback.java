// Stand-in for the unserved library com.budiyev.android.codescanner (camera QR scanner): receives a camera error.
package com.budiyev.android.codescanner;

public interface ErrorCallback {
    void onError(Exception error);
}
