package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp855 table: the JDK's IBM855.
 */
public class Cp855 extends JdkCharset {

    public Cp855() {
        super("IBM855");
    }
}
