package hr.selsano.bixolon.driver.general;

import hr.selsano.bixolon.driver.command.print.CodePage;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a {@link Printer} for text: the sequences in the order given, then the text encoded in
 * the charset of the code page. Without a code page the text is encoded in ISO-8859-1, one byte
 * per character, the charset its callers decode raw printer bytes with.
 */
public class TextPrinterBuilder {

    private final List<ControlSequence> sequences = new ArrayList<>();
    private Charset charset = StandardCharsets.ISO_8859_1;

    public static TextPrinterBuilder aPrinterBuilder() {
        return new TextPrinterBuilder();
    }

    public TextPrinterBuilder withTextControlSequence(TextControlSequence sequence) {
        return withControlSequences(sequence);
    }

    public TextPrinterBuilder withControlSequences(ControlSequence sequence) {
        sequences.add(sequence);
        return this;
    }

    /**
     * Selects the code page on the printer at this point of the sequence and encodes the text in it.
     */
    public TextPrinterBuilder withCodePage(CodePage codePage) {
        charset = codePage.getCharset();
        return withControlSequences(codePage);
    }

    public Printer buildPrinter(String content) {
        return new Printer(sequences, content.getBytes(charset));
    }
}
