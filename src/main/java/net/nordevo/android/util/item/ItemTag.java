/*
 * Holds a tag's id and name, fixed at construction, plus a selection flag that setSelected
 * overwrites in place, so every holder of this instance sees the change.
 */
package net.nordevo.android.util.item;

/**
 * One tag of the server's list; selected is this user's choice and changes with each tap.
 */
public class ItemTag {

	private int id;
	private String name;
	private boolean selected;

	public ItemTag(int id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
