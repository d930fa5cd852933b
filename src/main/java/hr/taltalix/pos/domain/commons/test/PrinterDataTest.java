/*
 * Creates named Printer objects for tests, each with only its name set. newPrinters gathers one
 * new instance from each of the three single-printer factories into a mutable list, in the order
 * kitchen, bar, hotel.
 */
package hr.taltalix.pos.domain.commons.test;

import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Printer;

import java.util.List;

public class PrinterDataTest {

    public static List<Printer> newPrinters(){
        return Lists.newArrayList(newPrinter1(), newPrinter2(), newPrinter3());
    }

    public static Printer newPrinter1(){
        Printer printer = new Printer();
        printer.setName("Kitchen printer");
        return printer;
    }

    public static Printer newPrinter2(){
        Printer printer = new Printer();
        printer.setName("Bar printer");
        return printer;
    }

    public static Printer newPrinter3(){
        Printer printer = new Printer();
        printer.setName("Hotel printer");
        return printer;
    }
}
