package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1256 table: the JDK's windows-1256.
 */
public class Windows1256 extends JdkCharset {

    public Windows1256() {
        super("windows-1256");
    }
}
