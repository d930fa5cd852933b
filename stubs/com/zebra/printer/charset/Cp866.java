package com.zebra.printer.charset;

/**
 * Stand-in for the mobile printer SDK's Cp866 table: the JDK's IBM866.
 */
public class Cp866 extends JdkCharset {

    public Cp866() {
        super("IBM866");
    }
}
