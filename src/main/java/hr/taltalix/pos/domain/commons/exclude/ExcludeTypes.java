package hr.taltalix.pos.domain.commons.exclude;

/**
 * Chooses when a field is dropped: ALLWAYS drops it unconditionally, NULLS drops it only when its
 * value is null.
 */
public enum ExcludeTypes {
	/**
	 * just exclude this field
	 */
	ALLWAYS,
	/**
	 * exclude this field only when it is null
	 */
	NULLS;
}
