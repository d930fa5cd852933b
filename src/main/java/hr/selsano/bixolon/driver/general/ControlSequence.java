/*
 * The one method that every command enum, and Printer, implements.
 */
package hr.selsano.bixolon.driver.general;

/**
 * Bytes of one ESC/POS command (or of a whole built {@link Printer}) that a builder joins in order.
 */
public interface ControlSequence {

    byte[] getCommand();
}
