// Stand-in for the licensing library's Policy (outside code, not served): decides access from licence server
// responses. Its refusal code is the one the project's InADayServerManagedPolicy and InADayLicenseChecker
// compare against.
package com.google.android.vending.licensing;

public interface Policy {
    int NOT_LICENSED = 569;

    void processServerResponse(int response, ResponseData rawData);

    boolean allowAccess();
}
