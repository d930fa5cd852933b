package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1255 table: the JDK's windows-1255.
 */
public class Windows1255 extends JdkCharset {

    public Windows1255() {
        super("windows-1255");
    }
}
