package hr.selsano.bixolon.driver.general;

/**
 * A command that styles the text that follows it.
 */
public interface TextControlSequence extends ControlSequence {
}
