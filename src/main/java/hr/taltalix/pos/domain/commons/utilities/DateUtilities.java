/*
 * Formats a date with a SimpleDateFormat pattern and returns an empty string for a null date.
 */
package hr.taltalix.pos.domain.commons.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtilities {

    public static String getFormatted(Date date, String pattern) {
        // A new formatter per call means no formatter state is shared between callers.
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }
}
