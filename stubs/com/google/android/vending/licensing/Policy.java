// Stand-in for the licensing library's Policy (outside code, not served): decides access from licence server
// responses. The response codes are the ones the project's InADayServerManagedPolicy and InADayLicenseChecker
// compare against.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 2304;
    int NOT_LICENSED = 569;
    int RETRY = 403;

    void processServerResponse(int response, ResponseData rawData);

    boolean allowAccess();
}
