package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp863 table: the JDK's IBM863.
 */
public class Cp863 extends JdkCharset {

    public Cp863() {
        super("IBM863");
    }
}
