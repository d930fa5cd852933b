package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp437 table: the JDK's IBM437.
 */
public class Cp437 extends JdkCharset {

    public Cp437() {
        super("IBM437");
    }
}
