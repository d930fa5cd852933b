/*
 * Menu entries that pair a display name with a click callback, optionally gated by an extra
 * permission flag. createMenuList keeps every entry that is not permission-sensitive, and keeps a
 * sensitive entry only when its enabled flag is true. For sensitive entries,
 * setAdditionalPermissionEnabled must be called before createMenuList, because the filter unboxes
 * that flag. toString supplies the name shown for the entry.
 */
package hr.taltalix.pos.domain.commons.builder;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.primitives.Booleans;

import hr.taltalix.pos.domain.commons.Displayable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultDialogMenuItemBuilder implements Displayable {

	private String name;
	private ClickListener clickListener;

	//Additional permission validation fields
	private Boolean additionalPermissinSensitive;
	private Boolean additionalPermissionEnabled;

	private DefaultDialogMenuItemBuilder(ClickListener clickListener, String name, Boolean additionalPermissinSensitive) {
		this.clickListener = clickListener;
		this.name = name;
		this.additionalPermissinSensitive = additionalPermissinSensitive;
	}

	public static DefaultDialogMenuItemBuilder createMenuItem(ClickListener click, String name) {
		return new DefaultDialogMenuItemBuilder(click, name, false);
	}
	
	public static DefaultDialogMenuItemBuilder createMenuItem(ClickListener click, String name, Boolean additionalPermissinSensitive) {
		return new DefaultDialogMenuItemBuilder(click, name, additionalPermissinSensitive);
	}

	/**
	 * Collections2.filter returns a live filtered view, so it is copied into a new ArrayList; e.g.
	 * plain A plus sensitive B with enabled false gives [A].
	 */
	public static List<DefaultDialogMenuItemBuilder> createMenuList(DefaultDialogMenuItemBuilder... args) {
		return new ArrayList<DefaultDialogMenuItemBuilder>(Collections2.filter(
				Arrays.asList(args), new Predicate<DefaultDialogMenuItemBuilder>() {
					@Override
					public boolean apply(DefaultDialogMenuItemBuilder input) {
						if (input.getAdditionalPermissinSensitive()) {
							return input.getAdditionalPermissionEnabled();
						}
						return true;
					}
		}));
	}

	public void performClick() {
		clickListener.execute();
	}

	@Override
	public String toString() {
		return this.name;
	}

	public Boolean getAdditionalPermissinSensitive() {
		return additionalPermissinSensitive;
	}

	public Boolean getAdditionalPermissionEnabled() {
		return additionalPermissionEnabled;
	}

	public void setAdditionalPermissionEnabled(Boolean additionalPermissionEnabled) {
		this.additionalPermissionEnabled = additionalPermissionEnabled;
	}

	public void setAdditionalPermissionEnabled(boolean... additionalPermissionValues) {
		// The flag is true only when no value is false: (true, true) gives true, (true, false)
		// gives false, and no arguments gives true.
		this.additionalPermissionEnabled = !Booleans.contains(additionalPermissionValues, false);
	}

	public interface ClickListener {
		void execute();
	}

	@Override
	public String screenDisplay() {
		return null;
	}

}
