/*
 * Joins the control sequences and the content into one byte array at construction time, so later
 * changes to the builder's list leave a finished printer unchanged.
 */
package hr.selsano.bixolon.driver.general;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * What a builder made: the bytes of its control sequences in the order they were given, then
 * those of its content. A printer is a control sequence too, so it can be nested in a builder.
 */
public class Printer implements ControlSequence {

    private final byte[] command;

    /**
     * Package-private, so only the builders in this package create printers.
     * ByteArrayOutputStream.write never throws IOException, so no handling is needed.
     */
    Printer(List<ControlSequence> sequences, byte[] content) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (ControlSequence sequence : sequences) {
            byte[] part = sequence.getCommand();
            bytes.write(part, 0, part.length);
        }
        bytes.write(content, 0, content.length);
        this.command = bytes.toByteArray();
    }

    @Override
    public byte[] getCommand() {
        // A copy on each call keeps the stored bytes fixed, whatever callers do with the result.
        return command.clone();
    }
}
