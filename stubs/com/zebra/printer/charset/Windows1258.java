package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1258 table: the JDK's windows-1258.
 */
public class Windows1258 extends JdkCharset {

    public Windows1258() {
        super("windows-1258");
    }
}
