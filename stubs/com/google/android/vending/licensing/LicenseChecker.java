// Stand-in for the licensing library's LicenseChecker (outside code, not served). It stands in for a licence server
// that always refuses: every check hands a not-licensed response to the policy, then denies access through the
// callback, on the calling thread.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Policy policy;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.policy = policy;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        policy.processServerResponse(Policy.NOT_LICENSED, new ResponseData());
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
