package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1254 table: the JDK's windows-1254.
 */
public class Windows1254 extends JdkCharset {

    public Windows1254() {
        super("windows-1254");
    }
}
