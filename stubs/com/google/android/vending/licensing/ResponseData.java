// Stand-in for the licensing library's ResponseData (outside code, not served): the data of a licence server response.
package com.google.android.vending.licensing;

public class ResponseData {
    /** The response's extra parameters, as a URI query. */
    public String extra;
}
