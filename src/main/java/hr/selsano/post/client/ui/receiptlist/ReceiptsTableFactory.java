/*
 * Fills a caller-supplied TableLayout with a receipt list: a header, then one row per receipt with
 * its identifier, first payment name and total. Any receipt paid with more than one method gets an
 * extra row beneath it. createTable clears the layout first, so each call replaces the table
 * rather than appending to it. Click and long-click events on receipt rows go to listeners set
 * beforehand. TablesFactory supplies every row, label and layout parameter, while
 * LocaleStringFactory provides the header texts.
 */
package hr.selsano.post.client.ui.receiptlist;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import hr.taltalix.pos.domain.commons.Payment;
import hr.taltalix.pos.domain.commons.Receipt;
import hr.taltalix.pos.domain.commons.value.Money;
import hr.selsano.post.client.R;
import hr.selsano.post.client.util.DefaultFilterFactory;
import hr.selsano.post.client.util.DefaultTablesFactory;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.TablesFactory;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiptsTableFactory {

    protected final Logger logger = LoggerFactory.getLogger(getClass().toString());

    private TableLayout tableLayout;

    private DefaultFilterFactory filterFactory;

    private DefaultTablesFactory.CurrentRowListener itemClickListener;

    private DefaultTablesFactory.CurrentRowListener itemLongClickListener;

    private DefaultTablesFactory.CurrentRowListener swipeLeftRowListener;

    private DefaultTablesFactory.CurrentRowListener swipeRightRowListener;

    private final TablesFactory tablesFactory;

    private final LocaleStringFactory localeStringFactory;
    private final Context context;

    @Inject
    public ReceiptsTableFactory(TablesFactory tablesFactory, LocaleStringFactory localeStringFactory, Context context) {
        this.tablesFactory = tablesFactory;
        this.localeStringFactory = localeStringFactory;
        // Construction fails at once with a NullPointerException carrying this message if no
        // Context is injected.
        this.context = Preconditions.checkNotNull(context, "Context is NULL.");
    }

    @Inject
    public void setDefaultFilterFactory(DefaultFilterFactory filterFactory) {
        this.filterFactory = filterFactory;
    }

    public void setTableLayout(TableLayout tableLayout) {
        this.tableLayout = tableLayout;
    }

    public void setSwipeLeftRowListener(DefaultTablesFactory.CurrentRowListener swipeLeftRowListener) {
        this.swipeLeftRowListener = swipeLeftRowListener;
    }
    public void setSwipeRightRowListener(DefaultTablesFactory.CurrentRowListener swipeRightRowListener) {
        this.swipeRightRowListener = swipeRightRowListener;
    }
    /**
     * The click and long-click listeners are read when createDataRows builds each row, so they
     * must be set before createTable to reach the rows.
     */
    public void setItemClickListener(DefaultTablesFactory.CurrentRowListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    public void setItemLongClickListener(DefaultTablesFactory.CurrentRowListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Creates a new table with the given list.
     *
     * @param receiptList
     *            - list of {@link Receipt}
     */
    public void createTable(final List<Receipt> receiptList) {
        // Clearing first makes createTable repeatable. A second call with a new list leaves only
        // the new header and rows, rather than both tables stacked.
        tableLayout.removeAllViews();
        createHeader();
        createDataRows(receiptList);
        tableLayout.invalidate();
        tableLayout.refreshDrawableState();
    }

    /**
     * The header has three columns: receipt label fixed, payment name stretched and total fixed.
     * These are the same widths the data rows use, so the headings sit over their values.
     */
    protected void createHeader() {
        final TableRow tableHeader = tablesFactory.createTableHeader();
        String receiptListLabel = localeStringFactory.fetchResource(R.string.receipt_list_label);
        String paymentName = localeStringFactory.fetchResource(R.string.receipt_payment_name_label);
        String total = localeStringFactory.fetchResource(R.string.receipt_list_total);

        TextView receiptListLabelTextView = tablesFactory.createTextView(receiptListLabel);
        receiptListLabelTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        TextView paymentNameTextView = tablesFactory.createTextView(paymentName);
        paymentNameTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());

        // The total heading is built with createPriceTextView, unlike the other two, matching the
        // price labels that hold the totals in the data rows.
        TextView totalTextView = tablesFactory.createPriceTextView(total);
        totalTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());

        tableHeader.addView(receiptListLabelTextView);
        tableHeader.addView(paymentNameTextView);
        tableHeader.addView(totalTextView);

        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableHeader, layoutParams);
    }

    protected void createDataRows(List<Receipt> receiptList) {
        // Ids count receipts only, and the extra payment rows get none. For receipts A (two
        // payments) and B, the rows are: header, A with id 1, A's second payment, B with id 2.
        int rowId = 0;
        for(Receipt receipt : receiptList) {
            TableRow tableRow = tablesFactory.createTableRow();
            tableRow.setBackgroundResource(R.drawable.selector);
            tableRow.setId(++rowId);
            tableRow.setLayoutParams(tablesFactory.createLayoutParams());
            TextView identifierTextView = tablesFactory.createDefaultLabel();
            identifierTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());
            identifierTextView.setText(receipt.getIdentifier());
            TextView paymentTextView = tablesFactory.createDefaultLabel();
            paymentTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
            // Long payment names stay on one line and are cut with an ellipsis at the end, so the
            // stretched column does not wrap and make the row taller.
            paymentTextView.setSingleLine(true);
            paymentTextView.setEllipsize(TextUtils.TruncateAt.END);
            // Only the first payment's name is shown here, which requires every receipt to have at
            // least one payment. An empty payment list makes get(0) throw
            // IndexOutOfBoundsException.
            paymentTextView.setText(receipt.getPayment().get(0).getName());
            TextView totalTextView = tablesFactory.createPriceLabel();
            totalTextView.setLayoutParams(tablesFactory.getFixedlayoutParams());
            // The total is wrapped as Money.hrk and written as a plain number string into the
            // price column.
            totalTextView.setText(Money.hrk(receipt.getTotal()).toPlainNumberString());
            tableRow.addView(identifierTextView);
            tableRow.addView(paymentTextView);
            tableRow.addView(totalTextView);

            // Only a receipt's main row carries click and long-click listeners; the extra payment
            // row added below it gets none.
            tableRow.setOnClickListener(tablesFactory.createPureRowListener(itemClickListener));
            tableRow.setOnLongClickListener(tablesFactory.createPureLongClickListener(itemLongClickListener));

            TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
            tableLayout.addView(tableRow, layoutParams);

            // The extra row is added right after the receipt's own row, so it appears directly
            // beneath it. It shows the payment at index 1 only; a third or later payment gets no
            // row of its own.
            if(receipt.getPayment().size()>1) {
                setPayments(receipt.getPayment().get(1));
            }
        }
    }

    private TableRow createSecondPaymentRow(final Payment payment) {
        return tablesFactory.createCourseRow(payment.getName());
    }
    /**
     * Builds a row whose only text is the payment name in the stretched middle column. The
     * identifier and total cells are left empty, so the name lines up under the payment column of
     * the receipt row above.
     */
    private void setPayments(final Payment payment) {
        TableRow tableRow = tablesFactory.createTableRow();
        tableRow.setBackgroundResource(R.drawable.selector);
        TextView identifierTextView = tablesFactory.createDefaultLabel();
        TextView paymentTextView = tablesFactory.createDefaultLabel();
        paymentTextView.setLayoutParams(tablesFactory.getStretchedlayoutParams());
        paymentTextView.setSingleLine(true);
        paymentTextView.setEllipsize(TextUtils.TruncateAt.END);
        paymentTextView.setText(payment.getName());
        TextView totalTextView = tablesFactory.createPriceLabel();
        tableRow.addView(identifierTextView);
        tableRow.addView(paymentTextView);
        tableRow.addView(totalTextView);
        TableLayout.LayoutParams layoutParams = tablesFactory.createLayoutParams();
        tableLayout.addView(tableRow, layoutParams);
    }
    private String getPaymentsNames(final List<Payment> payments) {
        final StringBuilder builder = new StringBuilder();
        final Iterator<Payment> paymentIterator = payments.iterator();
        builder.append(paymentIterator.next().getName());
        while (paymentIterator.hasNext()) {
            builder.append("\n").append(paymentIterator.next().getName());
        }
        return builder.toString();
    }

}
