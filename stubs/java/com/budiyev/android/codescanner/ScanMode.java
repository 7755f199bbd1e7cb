// Stand-in for the unserved library com.budiyev.android.codescanner (camera QR scanner): scan mode (SINGLE: one code per preview).
package com.budiyev.android.codescanner;

public enum ScanMode {
    SINGLE
}
