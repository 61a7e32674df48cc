// Stand-in for the licensing library's AESObfuscator (outside code, not served). It holds no cipher: values pass as
// given.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }

    public String obfuscate(String original, String key) {
        return original;
    }

    public String unobfuscate(String obfuscated, String key) {
        return obfuscated;
    }
}
