// Stand-in for the licensing library's Obfuscator (outside code, not served): turns stored values to and from their
// stored form.
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key);
}
