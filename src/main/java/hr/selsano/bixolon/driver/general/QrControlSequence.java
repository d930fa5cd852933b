package hr.selsano.bixolon.driver.general;

/**
 * A QR code setting (GS ( k), sent before the code's data is stored and printed.
 */
public interface QrControlSequence extends ControlSequence {
}
