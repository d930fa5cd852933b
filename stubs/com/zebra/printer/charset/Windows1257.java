package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1257 table: the JDK's windows-1257.
 */
public class Windows1257 extends JdkCharset {

    public Windows1257() {
        super("windows-1257");
    }
}
