package hr.taltalix.pos.domain.commons.utilities;

import com.google.common.base.Strings;

public class TextUtilities {


    /**
     * Anonymizes text by replacing each character with an asterisk.
     * @param text text to be anonymized.
     * @return anonymized text
     */
    public static String anonymizeText(String text){
        // Null is returned as an empty string, not null.
        if (Strings.isNullOrEmpty(text)) {
            return "";
        }
        // "." does not match line terminators, so newline characters are kept in the output.
        return text.replaceAll(".", "*");
    }
}
