package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp852 table: the JDK's IBM852.
 */
public class Cp852 extends JdkCharset {

    public Cp852() {
        super("IBM852");
    }
}
