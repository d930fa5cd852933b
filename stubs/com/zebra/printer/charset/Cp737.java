package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp737 table: the JDK's x-IBM737.
 */
public class Cp737 extends JdkCharset {

    public Cp737() {
        super("x-IBM737");
    }
}
