/*
 * Builds the print-job table into a TableLayout supplied by the caller: a header of date, time and
 * printed labels, then one row per job. A caller sets the layout and the long-press listener
 * first, since createTable uses both. The caller also clears the layout itself, because
 * createTable only adds views. Each job row shows the date and time of the job's calendar and a
 * count of contents out of the total, and it forwards long presses to the listener through
 * TablesFactory.
 */
package hr.selsano.post.client.ui.printjobs;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;
import hr.selsano.post.client.util.print.spooler.StringPrintJob;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory class for creating table representation of spooled print jobs.
 */
public class PrintJobsTableFactory {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private DefaultTablesFactory.CurrentRowListener swipeRightRowListener;

    private DefaultTablesFactory.CurrentRowListener longPressRowListener;

    private TableLayout tableLayout;

    private final TablesFactory tablesFactory;

    private final LocaleStringFactory localeStringFactory;

    @Inject
    public PrintJobsTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
    }

    /**
     * The listener is read when rows are built, so it must be set before createTable; rows built
     * earlier keep the listener that was current at that time.
     */
    public void setLongPressRowListener(DefaultTablesFactory.CurrentRowListener longPressRowListener) {
        this.longPressRowListener = longPressRowListener;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setSwipeRightRowListener(DefaultTablesFactory.CurrentRowListener swipeRightRowListener) {
        this.swipeRightRowListener = swipeRightRowListener;
    }

    /**
     * Creates a table.
     *
     * @param printJobList
     *            - list of {@link StringPrintJob}
     */
    public void createTable(List<StringPrintJob> printJobList) {
        // The header is added before the data rows so it sits above them; invalidate and
        // refreshDrawableState then ask the layout to redraw with the new views.
        createHeader();
        createDataRows(printJobList);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    private void createHeader() {
        final TableRow tableHeader = tablesFactory.createTableHeader();
        String dateLabel = localeStringFactory.fetchResource(R.string.date_label);
        String timeLabel = localeStringFactory.fetchResource(R.string.time_label);
        String printedLabel = localeStringFactory.fetchResource(R.string.printed_label);

        TextView dateLabelTextView = tablesFactory.createTextView(dateLabel);
        // The date and printed columns use fixed layout params and the time column the stretched
        // ones, the same as the data rows, so the columns line up.
        dateLabelTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        TextView timeLabelTextView = tablesFactory.createTextView(timeLabel);
        timeLabelTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());

        TextView printedTextView = tablesFactory.createTextView(printedLabel);
        printedTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        tableHeader.addView(dateLabelTextView);
        tableHeader.addView(timeLabelTextView);
        tableHeader.addView(printedTextView);

        tableLayout.addView(tableHeader, tablesFactory.createLayoutParams());
    }

    private void createDataRows(List<StringPrintJob> printJobList) {
        // Row ids start at 1 because of the pre-increment: the first job's row gets id 1, the
        // second's 2, and so on, while the header row gets no id here.
        int rowId = 0;
        String dateformat = "dd.MM.yyyy";
        // One formatter serves every row; SimpleDateFormat built this way uses the device's
        // default locale and time zone.
        DateFormat format = new SimpleDateFormat(dateformat);
        for (StringPrintJob printJob : printJobList) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            tableRow.setId(++rowId);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            Calendar calendar = printJob.getCalendar();

            Date time = calendar.getTime();
            TextView date = tablesFactory.createDefaultLabel();
            date.setText(format.format(time));
            date.setLayoutParams(tablesFactory.getFixedlayoutParams());
            TextView timeTextView = tablesFactory.createDefaultLabel();
            timeTextView.setText(convertToTime(time));
            timeTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            TextView contentInfo = tablesFactory.createDefaultLabel();
            // Shows the total count minus the items still held in the message, over the total.
            // With getNumberOfContents() at 5 and two items left in getContents(), the cell reads
            // "3 / 5".
            contentInfo.setText(String.format("%s / %s", printJob.getContents().getNumberOfContents() - printJob.getContents().getContents().size(), printJob.getContents().getNumberOfContents()));
            contentInfo.setLayoutParams(tablesFactory.getFixedlayoutParams());

            tableRow.addView(date);
            tableRow.addView(timeTextView);
            tableRow.addView(contentInfo);
            // The listener is wrapped by TablesFactory at build time, using whatever
            // longPressRowListener holds when createTable runs.
            tableRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(longPressRowListener));
            tableLayout.addView(tableRow, tablesFactory.createLayoutParams());
        }
    }

    /**
     * Formats only the time of day in 24-hour form, for example 14:05:09, with a new formatter
     * made on each call.
     */
    private String convertToTime(Date date) {
        String timeformat = "HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(timeformat);
        return format.format(date);
    }

}
