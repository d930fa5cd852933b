/*
 * Builds the Android widgets, layout parameters and listeners used to draw tables and button
 * grids, all bound to the one injected Context. Callers create rows and views here, give the views
 * numeric ids, and attach the listeners made here. Row listeners turn a view id into a zero-based
 * index by subtracting one, while grid listeners pass the id unchanged. Press feedback pairs a
 * gradient from createGridButtonGradient with createPureGridItemTouchListener, which darkens that
 * same gradient while the finger is down. Swipe listeners come from SwipeTouchFactory, whose
 * OnSwipeTouchListener records the touched row and then lets a GestureDetector report a horizontal
 * fling.
 */
package hr.selsano.post.client.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import hr.selsano.post.client.R;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DefaultTablesFactory implements TablesFactory {

    /**
     * Opaque black in ARGB form, used as the text colour of the labels and plain buttons built
     * below.
     */
    private static final Integer TEXT_COLOR = 0xFF000000;

    /**
     * Light grey that createRowListener gives the clicked row after resetting all rows to white.
     */
    public static final Integer INACTIVE_COLOR = 0xFFCCCCCC;
    public static final Integer STROKE_COLOR = TEXT_COLOR;
    public static final Integer STROKE_THICKNESS = 3;

    private final Context context;
    private CurrentRowListener currentRowListener;

    public void setItemLongPressListener(CurrentRowListener itemLongPressListener) {
        this.currentRowListener = itemLongPressListener;
    }

    @Inject
    public DefaultTablesFactory(Context context) {
        // checkNotNull throws a NullPointerException with this message, so the factory never
        // exists with a null Context.
        this.context = Preconditions.checkNotNull(context, "Context is NULL.");
    }

    @Override
    public TextView createTextView(String caption) {
        TextView newTextView = new TextView(context);
        newTextView.setTextSize(FontConstants.LABEL_SIZE);
        newTextView.setText(caption);
        newTextView.setTextColor(TEXT_COLOR);
        newTextView.setPadding(5, 10, 5, 10);
        return newTextView;
    }

    @Override
    public TextView createPriceTextView(String amount) {
        TextView newTextView = new TextView(context);
        newTextView.setTextSize(FontConstants.LABEL_SIZE);
        newTextView.setText(amount);
        newTextView.setTextColor(TEXT_COLOR);
        newTextView.setPadding(2, 15, 20, 15);
        newTextView.setGravity(Gravity.RIGHT);
        return newTextView;
    }

    @Override
    public TextView createDefaultLabel() {
        TextView newTextView = new TextView(context);
        newTextView.setTextSize(FontConstants.TEXT_SIZE);
        newTextView.setPadding(15, 15, 5, 10);
        newTextView.setTextColor(TEXT_COLOR);
        return newTextView;
    }

    @Override
    public TextView createPriceLabel() {
        TextView newTextView = new TextView(context);
        newTextView.setTextSize(FontConstants.TEXT_SIZE);
        newTextView.setPadding(10, 15, 10, 15);
        newTextView.setTextColor(TEXT_COLOR);
        newTextView.setGravity(Gravity.RIGHT);
        return newTextView;
    }

    @Override
    public TextView createPriceListLabel() {
        TextView newTextView = new TextView(context);
        newTextView.setTextSize(FontConstants.TEXT_SIZE);
        newTextView.setPadding(10, 15, 10, 15);
        newTextView.setTextColor(TEXT_COLOR);
        return newTextView;
    }

    @Override
    public android.widget.Button createButton() {
        // setWidth makes the button exactly 20 pixels wide.
        Button newButton = new Button(context);
        newButton.setWidth(20);
        newButton.setTextSize(FontConstants.TEXT_SIZE);
        newButton.setTextColor(TEXT_COLOR);
        return newButton;
    }

    @Override
    public android.widget.Button createButtonFromDimensions() {
        context.getResources().getDimension(R.dimen.font_size);
        // Wrapping the context in ContextThemeWrapper applies SpecialButtonStyle, and the same
        // style is passed as the default style; the 30sp size set next overrides any size the
        // style gives.
        Button button = new Button(new ContextThemeWrapper(context, R.style.SpecialButtonStyle), null, R.style.SpecialButtonStyle);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
        return button;
    }

    @Override
    public android.widget.Button createGridButton() {
        Button gridButton = new Button(context);
        // Width 0 with weight 1 makes a row split its width evenly among grid buttons: four
        // buttons in one row each get a quarter, less their 2 px margins.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(2, 2, 2, 2);
        gridButton.setLayoutParams(params);
        gridButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.00F);
        // Exactly three lines with an end ellipsis keep every grid button the same height, however
        // long its caption.
        gridButton.setMinLines(3);
        gridButton.setMaxLines(3);
        gridButton.setEllipsize(TextUtils.TruncateAt.END);
        return gridButton;
    }

    @Override
    public android.widget.Button createTipButton() {
        Button gridButton = createGridButton();
        // Fresh zero-margin params replace the 2 px margins set by createGridButton, so tip
        // buttons sit edge to edge.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(0, 0, 0, 0);
        gridButton.setLayoutParams(params);
        gridButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.00F);
        gridButton.setPadding(0, 0, 0, 0);
        // Keeps the current typeface family and only adds bold.
        gridButton.setTypeface(gridButton.getTypeface(), Typeface.BOLD);
        return gridButton;
    }

    @Override
    public GradientDrawable createGridButtonGradient() {
        // Only the 10 px corner radius is set here; the fill colour comes later, for example from
        // the touch listener built by createPureGridItemTouchListener.
        GradientDrawable gradient = new GradientDrawable();
        gradient.setCornerRadius(10);
        return gradient;
    }

    @Override
    public LinearLayout createHorizontalLayout() {
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutMetrics = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalLayout.setLayoutParams(linearLayoutMetrics);
        horizontalLayout.setVisibility(View.VISIBLE);
        return horizontalLayout;
    }

    @Override
    public TableRow createTableHeader() {
        TableRow headline = new TableRow(context);
        // Background comes from the grey colour resource; createRowListener later sets the header
        // to Color.GRAY on every click.
        headline.setBackgroundResource(R.color.grey);
        headline.setPadding(15, 0, 0, 0);
        headline.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        return headline;
    }

    @Override
    public TableRow createTableRow() {
        TableRow formattedRow = new TableRow(context);
        return formattedRow;
    }

    @Override
    public TableRow createCourseRow(String courseName) {

        TextView courseNameHeader = createCourseView(courseName);

        // The cast works only because createCourseView installed TableRow.LayoutParams; installing
        // another params type there would raise a ClassCastException here.
        TableRow.LayoutParams params = (TableRow.LayoutParams) courseNameHeader.getLayoutParams();
        // Span 3 lets the caption stretch across three table columns.
        params.span = 3;
        courseNameHeader.setLayoutParams(params);

        TableRow headline = new TableRow(context);
        headline.setPadding(15, 0, 0, 0);
        headline.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        headline.addView(courseNameHeader);

        return headline;
    }

    @Override
    public TableRow createPrilogRow(String prilogName
    ) {
        // Builds a row identical to the one from createCourseRow; both go through
        // createCourseView.
        TextView courseNameHeader = createCourseView(prilogName);

        TableRow.LayoutParams params = (TableRow.LayoutParams) courseNameHeader.getLayoutParams();
        params.span = 3;
        courseNameHeader.setLayoutParams(params);

        TableRow headline = new TableRow(context);
        headline.setPadding(15, 0, 0, 0);
        headline.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        headline.addView(courseNameHeader);

        return headline;
    }

    private TextView createCourseView(String string) {
        TextView courseNameHeader = new TextView(context);
        courseNameHeader.setTextSize(FontConstants.LABEL_SIZE);
        courseNameHeader.setText(string);
        courseNameHeader.setTextColor(TEXT_COLOR);
        courseNameHeader.setPadding(2, 15, 20, 15);
        courseNameHeader.setGravity(Gravity.CENTER);
        // Weight 3.0 with MATCH_PARENT width; the row builders then add a span of 3 to these same
        // params.
        courseNameHeader.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 3.0f));
        return courseNameHeader;
    }

    @Override
    public RelativeLayout createRelativeLayout() {
        RelativeLayout tableLayout = new RelativeLayout(context);
        return tableLayout;
    }

    @Override
    public TableLayout.LayoutParams createLayoutParams() {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public TableLayout.LayoutParams createGridRowLayoutParams() {
        // Weight 1 with MATCH_PARENT height lets grid rows share the table's height equally.
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1);
    }

    @Override
    public View.OnClickListener createPureRowListener(final CurrentRowListener currentRowListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Integer viewId = v.getId();
                // View ids are expected to start at 1, so subtracting one gives a zero-based
                // index: a row with id 3 reports index 2.
                Integer indexPosition = viewId - 1;
                currentRowListener.execute(indexPosition);
            }
        };
    }

    @Override
    public View.OnLongClickListener createPureLongClickListener(final CurrentRowListener currentRowListener) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Integer viewId = v.getId();
                Integer indexPosition = viewId - 1;
                currentRowListener.execute(indexPosition);
                // Returning true consumes the long press, so no click is fired for the same
                // gesture.
                return true;
            }
        };
    }

    @Override
    public View.OnLongClickListener createPureGridItemLongClickListener(final CurrentGridItemListener currentGridItemListener) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Grid items pass their id unchanged, unlike the row listeners, which subtract
                // one.
                Integer viewId = v.getId();
                currentGridItemListener.execute(viewId);
                return true;
            }
        };
    }

    @Override
    public View.OnClickListener createPureGridItemListener(final CurrentGridItemListener currentGridItemListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer indexPosition = v.getId();
                currentGridItemListener.execute(indexPosition);
            }
        };
    }

    @Override
    public View.OnClickListener createRowListener(final TableLayout tableLayout, final TableRow tableHeader, final CurrentRowListener currentRowListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A row with id 3 gives index 2, and the child highlighted below is then at index
                // 3, one past the reported index.
                Integer indexPosition = v.getId() - 1;
                // Every child is reset to white first, so only the newly clicked row stays
                // highlighted.
                for (int index = 0; index < tableLayout.getChildCount(); index++) {
                    View child = tableLayout.getChildAt(index);
                    if (child != null) {
                        child.setBackgroundColor(Color.WHITE);
                    }
                }
                // Set after the loop, so the header keeps a grey background even if it is one of
                // the children just whitened.
                tableHeader.setBackgroundColor(Color.GRAY);

                View child = tableLayout.getChildAt(indexPosition + 1);
                // getChildAt returns null for an out-of-range index, so an id past the last row
                // highlights nothing but still notifies the listener.
                if (child != null) {
                    child.setBackgroundColor(INACTIVE_COLOR);
                }

                currentRowListener.execute(indexPosition);
            }
        };
    }

    @Override
    public CurrentRowListener createCurrentRowListener(final ParametriExecutor<Integer> executor) {
        return new CurrentRowListener() {
            @Override
            public void execute(Integer param) {
                executor.execute(param);
            }
        };
    }

    @Override
    public View.OnTouchListener createPureGridItemTouchListener(final CurrentTouchListener listener, final String color, final GradientDrawable gradient) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN darkens the shared gradient and ACTION_UP restores the parsed base
                // colour; every branch returns false, so the view's click and long-click listeners
                // still get the gesture, and parseColor throws IllegalArgumentException for an
                // unparseable colour string.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Integer colorDarker = createDarkerShade(color);
                    gradient.setColor(colorDarker);
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gradient.setColor(Color.parseColor(color));
                    return false;
                }
                return false;
            }
        };
    }

    /**
     * Callback for grid items, receiving the raw view id.
     */
    public interface CurrentGridItemListener {
        void execute(Integer param);
    }

    public interface filterableCurrentRowListener {
        void execute(Integer parameter, List listaFiltera);
    }

    /**
     * Callback receiving the zero-based row index produced by the row and swipe listeners.
     */
    public interface CurrentRowListener {
        void execute(Integer parameter);
    }

    /**
     * Generic one-argument callback; createCurrentRowListener wraps an Integer version as a
     * CurrentRowListener.
     */
    public interface ParametriExecutor<A> {
        void execute(A parameter);
    }

    public interface CurrentTouchListener {
        void execute();
    }

    @Override
    public SwipeTouchFactory createSwipeTouchListener() {
        return new SwipeTouchFactory();
    }

    /**
     * The private constructor means instances come only from createSwipeTouchListener.
     */
    public class SwipeTouchFactory {

        private SwipeTouchFactory() {
        }

        /**
         * Only left swipes are forwarded; right swipes reach the empty default and are ignored.
         */
        public View.OnTouchListener createLeftSwipeListener(final CurrentRowListener currentRowListener) {
            return new OnSwipeTouchListener(context) {
                @Override
                public void onSwipeLeft(int rowNumber) {

                    currentRowListener.execute(rowNumber);
                }

            };
        }

        public View.OnTouchListener createRightSwipeListener(final CurrentRowListener currentRowListener) {
            return new OnSwipeTouchListener(context) {

                @Override
                public void onSwipeRight(int rowNumber) {
                    currentRowListener.execute(rowNumber);
                }
            };
        }

        /**
         * Forwards each direction to its own callback, both with the same row index.
         */
        public View.OnTouchListener createLeftRightSwipeListener(final CurrentRowListener swipeLeftRowListener, final CurrentRowListener swipeRightRowListener) {
            return new OnSwipeTouchListener(context) {
                @Override
                public void onSwipeLeft(int rowNumber) {
                    swipeLeftRowListener.execute(rowNumber);
                }

                @Override
                public void onSwipeRight(int rowNumber) {
                    swipeRightRowListener.execute(rowNumber);
                }
            };
        }

    }

    @Override
    public Integer createDarkerShade(String color) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(color), hsv);
        hsv[2] *= 0.5f;
        return Color.HSVToColor(hsv);
    }

    /**
     * Turns horizontal flings on a table row into onSwipeLeft or onSwipeRight calls carrying that
     * row's zero-based index, taken from the view id minus one.
     */
    class OnSwipeTouchListener implements View.OnTouchListener {

        /**
         * Written by onTouch and read by onFling; if several views share one listener, the view
         * touched last decides the row.
         */
        private int tableRowNumber;
        private final GestureDetector gestureDetector;

        @Inject
        public OnSwipeTouchListener(Context ctx) {
            gestureDetector = new GestureDetector(ctx, new GestureListener());
        }

        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            Integer viewId = v.getId();
            tableRowNumber = viewId - 1;
            return gestureDetector.onTouchEvent(event);
        }

        /**
         * Empty defaults, so a subclass overrides only the directions it needs.
         */
        public void onSwipeRight(int rowNumber) {
        }

        public void onSwipeLeft(int rowNumber) {
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance is in pixels and velocity in pixels per second, as GestureDetector reports
             * them.
             */
            private static final int SWIPE_DISTANCE_THRESHOLD = 10;
            private static final int SWIPE_VELOCITY_THRESHOLD = 10;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouch report the gesture as handled,
                // so the view keeps receiving the move and up events a fling needs.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                float distanceX = e2.getX() - e1.getX();
                float distanceY = e2.getY() - e1.getY();
                // A swipe needs horizontal travel larger than vertical travel and above 10 px,
                // plus horizontal speed above 10 px/s: moving from x=100, y=50 to x=160, y=70
                // gives 60 > 20 and 60 > 10, a right swipe if fast enough.
                if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // Positive travel means rightward; zero travel cannot reach this point because
                    // it fails the distance check.
                    if (distanceX > 0)
                        onSwipeRight(tableRowNumber);
                    else
                        onSwipeLeft(tableRowNumber);
                    result = true;
                }
                // True only when a swipe was recognised.
                return result;
            }
        }

    }

    @Override
    public TableRow.LayoutParams getStretchedlayoutParams() {
        // Weight 1 lets the cell take a share of the row's spare width; getFixedlayoutParams uses
        // weight 0, so its cell takes none.
        return new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
    }

    @Override
    public TableRow.LayoutParams getFixedlayoutParams() {
        return new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0.0f);
    }

}
