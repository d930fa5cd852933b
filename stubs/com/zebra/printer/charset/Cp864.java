package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp864 table: the JDK's IBM864.
 */
public class Cp864 extends JdkCharset {

    public Cp864() {
        super("IBM864");
    }
}
