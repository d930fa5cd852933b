/*
 * Adapts a list of InfoDataGroup for an expandable list view. Counts and items come straight from
 * the list and from each group's data, and the views translate resource keys through
 * LocaleStringFactory. Rows are read-only, since none is selectable. A view that the list passes
 * back is reused, so every view method sets all that the view shows.
 */
package hr.selsano.post.client.util.userFeedback;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.common.base.Strings;

import hr.selsano.post.client.R;
import hr.selsano.post.client.util.LocaleStringFactory;
import hr.selsano.post.client.util.paycardinfo.InfoDataGroup;
import hr.selsano.post.client.util.paycardinfo.InfoDataItem;

import java.util.List;

/**
 * Expandable list of paycard info: a group a title, a row a label and its value. Labels and
 * titles are string resource keys.
 */
public class PaycardInfoAdapter extends BaseExpandableListAdapter {

	private final Context context;
	/**
	 * Held as given, not copied, so changes to the list show the next time the view asks for
	 * counts and items.
	 */
	private final List<InfoDataGroup> groups;
	private final LocaleStringFactory localeStringFactory;

	public static PaycardInfoAdapter createAdapter(Context context, List<InfoDataGroup> groups, LocaleStringFactory localeStringFactory) {

		return new PaycardInfoAdapter(context, groups, localeStringFactory);
	}

	private PaycardInfoAdapter(Context context, List<InfoDataGroup> groups, LocaleStringFactory localeStringFactory) {

		this.context = context;
		this.groups = groups;
		this.localeStringFactory = localeStringFactory;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The number of rows under a group is the size of its data list. A position outside the
		// list throws IndexOutOfBoundsException.
		return groups.get(groupPosition).getData().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getData().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids need only be unique within their group; the expandable list combines them with
		// the group id.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// Inflates a new view only when no recycled one is passed in.
		View view = convertView != null ? convertView : inflate(R.layout.master_detail_layout_master, parent);
		InfoDataGroup group = (InfoDataGroup) getGroup(groupPosition);
		String title = localeStringFactory.fetchResource(group.getTitle().getTitleResourceKey());
		String value = Strings.nullToEmpty(group.getTitle().getTitleValue());
		TextView masterView = (TextView) view.findViewById(R.id.master_view);
		// Example: the title "Balance" with the value "12.50" shows "Balance 12.50"; a null or
		// empty value shows the title alone.
		masterView.setText(value.isEmpty() ? title : title + " " + value);
		masterView.setTypeface(null, Typeface.BOLD);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = convertView != null ? convertView : inflate(R.layout.master_detail_layout_child, parent);
		InfoDataItem item = (InfoDataItem) getChild(groupPosition, childPosition);
		((TextView) view.findViewById(R.id.left_view)).setText(localeStringFactory.fetchResource(item.getDataLabel()));
		// The layout has three columns. Only the label and the value are used, so the middle one
		// is hidden.
		view.findViewById(R.id.middle_view).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.right_view)).setText(item.getDataValue());
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * attachToRoot is false because the list view adds the returned view itself; the parent only
	 * supplies layout parameters.
	 */
	private View inflate(int layout, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layout, parent, false);
	}
}
