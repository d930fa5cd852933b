package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Windows1251 table: the JDK's windows-1251.
 */
public class Windows1251 extends JdkCharset {

    public Windows1251() {
        super("windows-1251");
    }
}
