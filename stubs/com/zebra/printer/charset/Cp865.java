package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp865 table: the JDK's IBM865.
 */
public class Cp865 extends JdkCharset {

    public Cp865() {
        super("IBM865");
    }
}
