package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp857 table: the JDK's IBM857.
 */
public class Cp857 extends JdkCharset {

    public Cp857() {
        super("IBM857");
    }
}
