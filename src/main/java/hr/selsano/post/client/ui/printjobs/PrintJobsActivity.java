/*
 * Lists the print jobs currently held by the spooler in a table and lets the user reprint one by
 * long-pressing its row. On each start it copies the spooler's jobs into a list and hands the
 * layout and a long-press listener to PrintJobsTableFactory. It then rebuilds the table from that
 * list. Confirming the dialog takes the job out of the spooler and sends its contents to
 * printerHelper, whose callback returns to WorkingScreenActivity with the activity stack cleared.
 */
package hr.selsano.post.client.ui.printjobs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import hr.taltalix.pos.domain.commons.Message;
import hr.selsano.post.client.R;
import hr.selsano.post.client.RoboCustomActivity;
import hr.selsano.post.client.ui.workingscreen.WorkingScreenActivity;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.print.PrinterHelper;
import hr.selsano.post.client.util.print.spooler.PrintSpooler;
import hr.selsano.post.client.util.print.spooler.StringPrintJob;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Activity for displaying spooled prints jobs.
 */

@ContentView(R.layout.print_job_list_layout)
public class PrintJobsActivity extends RoboCustomActivity {

    private DefaultTablesFactory.CurrentRowListener longPressRowListener;

    @InjectView(R.id.print_jobs_table) private TableLayout printJobsTableLayout;

    private PrintSpooler printSpooler;

    private PrinterHelper printerHelper;

    private PrintJobsTableFactory printJobsTableFactory;

    private final Executor executor = Executors.newSingleThreadExecutor();

    @Inject
    public void setPrintSpooler(PrintSpooler printSpooler) {
        this.printSpooler = printSpooler;
    }

    @Inject
    public void setPrintJobsTableFactory(PrintJobsTableFactory printJobsTableFactory) {
        this.printJobsTableFactory = printJobsTableFactory;
    }

    @Inject
    public void setPrinterHelper(PrinterHelper printerHelper) {
        this.printerHelper = printerHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        eventBus.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The copy is taken once per start, and the listener below looks jobs up in this list by
        // the id it is given. The positions it sees therefore stay fixed even after a job is
        // removed from the spooler.
        final List<StringPrintJob> printJobsList = Lists.newArrayList(printSpooler.getPrintJobs());
        printJobsTableFactory.setTableLayout(printJobsTableLayout);
        // Held so the anonymous listeners can pass the activity itself to mainPrint, where a plain
        // this would refer to the inner class.
        final PrintJobsActivity currentactivity = this;
        printJobsTableFactory.setLongPressRowListener(new DefaultTablesFactory.CurrentRowListener() {
            @Override
            public void execute(final Integer id) {
                final StringPrintJob stringPrintJob = printJobsList.get(id);
                String confirmationText = localeStringFactory.fetchResource(R.string.print_job_confirmation);
                userFeedback.dialog(confirmationText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The contents are read before the job is taken out of the spooler, then
                        // printed through the inherited printer field.
                        Message contents = stringPrintJob.getContents();
                        printSpooler.removeGeneralPrintJob(stringPrintJob);
                        printerHelper.mainPrint(
                            contents,
                            printer,
                            new Predicate<Boolean>() {
                                @Override
                                public boolean apply(Boolean ignored) {
                                    // The callback ignores its argument, sends the user back to
                                    // the working screen with the activity stack cleared, and
                                    // returns false.
                                    intentFactory.goToActivityClearActivityStack(WorkingScreenActivity.class);
                                    return false;
                                }
                            },
                            currentactivity);
                    }
                });
            }
        });
        // PrintJobsTableFactory.createTable only appends views, so the old header and rows are
        // cleared here. Without this, each return to the activity would add another copy of the
        // table below the first.
        printJobsTableLayout.removeAllViews();
        printJobsTableFactory.createTable(printJobsList);
    }

}
