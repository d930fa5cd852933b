package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp850 table: the JDK's IBM850.
 */
public class Cp850 extends JdkCharset {

    public Cp850() {
        super("IBM850");
    }
}
