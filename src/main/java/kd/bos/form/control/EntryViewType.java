/*
 * Names the grid and list views of an entry, each with its string value.
 */
package kd.bos.form.control;

/**
 * The two views of an entry grid.
 */
public enum EntryViewType {

	GRID("grid"), LIST("list");

	private final String value;

	EntryViewType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
