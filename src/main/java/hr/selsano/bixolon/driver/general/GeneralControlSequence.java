package hr.selsano.bixolon.driver.general;

/**
 * A command that sets up the printer for any kind of content, such as the alignment.
 */
public interface GeneralControlSequence extends ControlSequence {
}
