package com.zebra.printer.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Stand-in base for the mobile printer SDK's own code page tables: each table here is the JDK's
 * charset of the same code page.
 */
abstract class JdkCharset extends Charset {

    private final Charset jdkCharset;

    JdkCharset(String jdkName) {
        super("x-zebra-" + jdkName, null);
        this.jdkCharset = Charset.forName(jdkName);
    }

    @Override
    public boolean contains(Charset cs) {
        return jdkCharset.contains(cs);
    }

    @Override
    public CharsetDecoder newDecoder() {
        return jdkCharset.newDecoder();
    }

    @Override
    public CharsetEncoder newEncoder() {
        return jdkCharset.newEncoder();
    }
}
