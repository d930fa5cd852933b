/*
 * Mutable holder for one product name filter, null until set.
 */
package hr.taltalix.pos.domain.commons;

public class ProductFilter {
	
	private String nameFilter;

	public void setNameFilter(String nameFilter) {
		this.nameFilter = nameFilter;
	}

	public String getNameFilter() {
		return nameFilter;
	}
}
