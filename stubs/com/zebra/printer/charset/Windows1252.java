package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1252 table: the JDK's windows-1252.
 */
public class Windows1252 extends JdkCharset {

    public Windows1252() {
        super("windows-1252");
    }
}
