// Stand-in for the unserved library com.mukesh (OTP view): told the typed code once every digit is in.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
