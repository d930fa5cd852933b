package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp858 table: the JDK's IBM00858.
 */
public class Cp858 extends JdkCharset {

    public Cp858() {
        super("IBM00858");
    }
}
