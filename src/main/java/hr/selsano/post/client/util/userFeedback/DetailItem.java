/*
 * Holds up to three text columns for one detail row, each with a flag saying whether it was set.
 * Instances come only from DetailItemBuilder, whose create passes each non-null builder value to
 * the matching setter, and the setter also raises that column's flag. MasterDetailAdapter reads
 * the flags to hide columns that are not set.
 */
package hr.selsano.post.client.util.userFeedback;

import com.google.common.base.Optional;

public class DetailItem {

	private String leftItem;
	private String middleItem;
	private String rightItem;

	private Boolean leftItemSet;
	private Boolean middleItemSet;
	private Boolean rightItemSet;

	private DetailItem() {

		// The flags start false, so an item the builder never received reads as unset. They are
		// never null, so unboxing in isXSet cannot fail.
		this.leftItemSet = this.middleItemSet = this.rightItemSet = false;
	}

	public String getLeftItem() {

		return this.leftItem;
	}

	public void setLeftItem(String item) {

		this.leftItem = item;
		// Setting marks the column as set even when item is null, so a later null set leaves the
		// flag true with no value.
		this.leftItemSet = true;
	}

	public String getMiddleItem() {

		return this.middleItem;
	}

	public void setMiddleItem(String item) {

		this.middleItem = item;
		this.middleItemSet = true;
	}

	public String getRightItem() {

		return this.rightItem;
	}

	public void setRightItem(String item) {

		this.rightItem = item;
		this.rightItemSet = true;
	}

	public static class DetailItemBuilder {

		private String _leftItem;
		private String _middleItem;
		private String _rightItem;

		public static DetailItemBuilder createBuilder() {

			return new DetailItemBuilder();
		}

		/**
		 * The {@code set} flag is ignored; an item counts as set when it is non-null.
		 */
		public DetailItemBuilder withLeftItem(String item, Boolean set) {

			this._leftItem = item;
			return this;
		}

		public DetailItemBuilder withMiddleItem(String item, Boolean set) {

			this._middleItem = item;
			return this;
		}

		public DetailItemBuilder withRightItem(String item, Boolean set) {

			this._rightItem = item;
			return this;
		}

		public DetailItemBuilder withLeftItem(String item) {

			return this.withLeftItem(item, true);
		}

		public DetailItemBuilder withMiddleItem(String item) {

			return this.withMiddleItem(item, true);
		}

		public DetailItemBuilder withRightItem(String item) {

			return this.withRightItem(item, true);
		}

		/**
		 * Only non-null values reach the setters. For example,
		 * withLeftItem("A").withRightItem(null).create() gives a set left column and unset middle
		 * and right columns.
		 */
		public DetailItem create() {
			DetailItem detailItem = new DetailItem();
			Optional<String> opt = Optional.fromNullable(this._leftItem);
			if (opt.isPresent()) detailItem.setLeftItem(_leftItem);
			opt = Optional.fromNullable(this._middleItem);
			if (opt.isPresent()) detailItem.setMiddleItem(_middleItem);
			opt = Optional.fromNullable(this._rightItem);
			if (opt.isPresent()) detailItem.setRightItem(_rightItem);
			return detailItem;
		}

	}

	public Boolean isLeftItemSet() {

		return this.leftItemSet;
	}

	public Boolean isMiddleItemSet() {

		return this.middleItemSet;
	}

	public Boolean isRightItemSet() {

		return this.rightItemSet;
	}
}
