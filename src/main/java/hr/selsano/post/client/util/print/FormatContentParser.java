package hr.selsano.post.client.util.print;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

//todo refactor
@Singleton
public class FormatContentParser {

	/**
	 * These two fields live on a singleton, so each parseFormatedCode call resets them before
	 * parsing and returns a copy of the list.
	 */
	private FormatedPrintStringElement previousElement = null;
	private final List<FormatedPrintStringElement> parsedElementsList;


	@Inject
	public FormatContentParser() {
		this.parsedElementsList = new ArrayList<>();
	}

	public List<FormatedPrintStringElement> parseFormatedCode(String stringToPrint) {
		parsedElementsList.clear();
		previousElement = null;
		// Turns CRLF and lone CR into LF so only one line break form reaches the regex. For
		// example, "a\r\nb" becomes "a\nb".
		stringToPrint = stringToPrint.replaceAll("(\r\n|\r)", "\n");

		//All possible identifiers: fqr, qr, b
		String regex = "(.*?)(<([fqrb]*)>([^<>]*)</([fqrb]*)>)|(.*)";

		// Group 1 is the text before a tag, group 3 the opening tag letters, group 4 the tagged
		// text, and group 6 text with no tag after it. The closing letters in group 5 are never
		// checked against group 3. Since "." does not match "\n", the empty matches at line breaks
		// produce empty elements.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(stringToPrint);

		//Extract all substring into objects
		while (matcher.find()) {

			if (matcher.group(1) != null) {
				extendIfPossibleAndSave(new FormatedPrintStringElement(matcher.group(1), ""));
			}

			if (matcher.group(4) != null) {
				extendIfPossibleAndSave(new FormatedPrintStringElement(matcher.group(4), matcher.group(3)));
			}

			if (matcher.group(6) != null) {
				extendIfPossibleAndSave(new FormatedPrintStringElement(matcher.group(6), ""));
			}
		}

		return new ArrayList<>(parsedElementsList);
	}

	/**
	 * Merges an item into the previous one when both have the same identifier, otherwise appends
	 * it. Both the parsed list and the merged elements are mutated in place.
	 */
	private void extendIfPossibleAndSave(FormatedPrintStringElement item) {
		// Merge consecutive elements of the same style
		if ((previousElement != null) && previousElement.getIdentifier().equals(item.getIdentifier())) {
			previousElement.extendElement(item);
		} else {
			parsedElementsList.add(item);
			previousElement = item;
		}
	}

	public static void main(String[] args) {

	}
}
