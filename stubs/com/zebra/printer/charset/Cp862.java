package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp862 table: the JDK's IBM862.
 */
public class Cp862 extends JdkCharset {

    public Cp862() {
        super("IBM862");
    }
}
