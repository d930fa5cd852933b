/*
 * Feeds an ExpandableListView with groups from a list of MasterDetailItem and children from each
 * group's DetailItem list. Group rows show the master text in bold and are expanded whenever they
 * are drawn. Child rows show the three detail columns and hide those that are not set. The list is
 * held by reference, not copied, and every count and lookup indexes straight into it.
 */
package hr.selsano.post.client.util.userFeedback;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TableRow;
import android.widget.TextView;

import hr.selsano.post.client.R;

import java.util.List;

public class MasterDetailAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<MasterDetailItem> data;

	public static MasterDetailAdapter createAdapter(Context context, List<MasterDetailItem> data) {

		return new MasterDetailAdapter(context, data);
	}

	private MasterDetailAdapter(Context context, List<MasterDetailItem> data) {

		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getGroupCount() {

		return this.data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return this.data.get(groupPosition).getDetails().size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return this.data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return this.data.get(groupPosition).getDetails().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {

		// Ids are plain positions, so a child id is unique only within its group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		View view = null;
		// Reuses the recycled row when one is given. Inflating with attachToRoot false lets the
		// parent supply layout params, while the list adds the row itself.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.master_detail_layout_master, parent, false);
		} else {
			view = convertView;
		}
		TextView masterView = (TextView) view.findViewById(R.id.master_view);
		masterView.setText(((MasterDetailItem) getGroup(groupPosition)).getMaster());
		masterView.setTypeface(null, Typeface.BOLD);
		masterView.setSingleLine(true);
		// The size is in scaled pixels under the single-argument setTextSize.
		masterView.setTextSize(18);
		// The parent must be an ExpandableListView or this cast throws. Expanding on every bind
		// keeps groups open, reopening a collapsed one when it is redrawn.
		ExpandableListView eListView = (ExpandableListView) parent;
		eListView.expandGroup(groupPosition);
		return view;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		View view = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.master_detail_layout_child, parent, false);
		} else {
			view = convertView;
		}

		TextView leftView = (TextView) view.findViewById(R.id.left_view);
		TextView middleView = (TextView) view.findViewById(R.id.middle_view);
		TextView rightView = (TextView) view.findViewById(R.id.right_view);

		DetailItem detail = (DetailItem) getChild(groupPosition, childPosition);

		leftView.setText(detail.getLeftItem());
		middleView.setText(detail.getMiddleItem());
		rightView.setText(detail.getRightItem());

		// Visibility is reset on every bind, so a recycled row never keeps a column from its
		// previous item; GONE also frees that column's space.
		leftView.setVisibility(detail.isLeftItemSet() ? View.VISIBLE : View.GONE);
		middleView.setVisibility(detail.isMiddleItemSet() ? View.VISIBLE : View.GONE);
		rightView.setVisibility(detail.isRightItemSet() ? View.VISIBLE : View.GONE);

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		// Child rows cannot be selected, so they serve for display only.
		return false;
	}

	/**
	 * Weight 1 with wrap_content width lets columns share a TableRow's spare width; the fixed
	 * variant uses weight 0 and match_parent.
	 */
	public TableRow.LayoutParams getStretchedlayoutParams() {
		return new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
	}

	public TableRow.LayoutParams getFixedlayoutParams() {
		return new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 0f);
	}
}
