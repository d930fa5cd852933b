/*
 * Holds one run of receipt text with its print style, turning a tag string such as "qr", "fqr",
 * "b" or "" into a constant of the nested enum. FormatContentParser merges neighbouring runs of
 * one style through extendElement, so content grows in place while the style stays fixed.
 */
package hr.selsano.post.client.util.print;

/**
 * Helper class for rework printable string based on style
 */
public class FormatedPrintStringElement {
	private String content;
	private PRINT_STRING_TYPE_ENUM identifier;

	/**
	 * Checks every constant; a tag matching none, such as "x", leaves identifier null, and a null
	 * tag throws NullPointerException.
	 */
	public FormatedPrintStringElement(String content, String identifier){
		this.content = content;
		for (PRINT_STRING_TYPE_ENUM new_identifier : PRINT_STRING_TYPE_ENUM.values()){
			if (identifier.equals(new_identifier.getIdentifier())){
				this.identifier = new_identifier;
			}
		}
	}

	public PRINT_STRING_TYPE_ENUM getIdentifier() {
		return identifier;
	}

	public String getContent() {
			return content;
	}

	public void addNewLine(){
		content = content.concat("\n");
	}

	@Override
	public String toString() {
		return "FormatedPrintStringElement{" +
				"content='" + content + '\'' +
				", identifier=" + identifier +
				'}';
	}

	public void extendElement(FormatedPrintStringElement item) {

		// An empty element stands for a line break
		if (item.content.isEmpty()) {
			this.addNewLine();
		} else {
			// Otherwise the texts join directly, e.g. "ab" extended by "c" gives "abc".
			content = content.concat(item.getContent());
		}

	}

	//Set of styled values
	public static enum PRINT_STRING_TYPE_ENUM{
		QR("qr"),
		FQR("fqr"),
		BOLD("b"),
		CLASSIC("");

		private String identifier;

		private PRINT_STRING_TYPE_ENUM(String identifier) {
			this.identifier = identifier;
		}

		public String getIdentifier() {
			return identifier;
		}
	}
}
