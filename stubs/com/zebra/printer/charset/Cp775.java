package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp775 table: the JDK's IBM775.
 */
public class Cp775 extends JdkCharset {

    public Cp775() {
        super("IBM775");
    }
}
