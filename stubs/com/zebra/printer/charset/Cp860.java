package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp860 table: the JDK's IBM860.
 */
public class Cp860 extends JdkCharset {

    public Cp860() {
        super("IBM860");
    }
}
