package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1253 table: the JDK's windows-1253.
 */
public class Windows1253 extends JdkCharset {

    public Windows1253() {
        super("windows-1253");
    }
}
