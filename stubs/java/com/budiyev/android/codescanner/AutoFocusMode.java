// Stand-in for the unserved library com.budiyev.android.codescanner (camera QR scanner): how the camera focuses.
package com.budiyev.android.codescanner;

public enum AutoFocusMode {
    SAFE
}
