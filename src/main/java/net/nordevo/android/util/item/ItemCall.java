/*
 * Holds one call record in public fields set by the constructor. An optional ItemNumber and note
 * are attached afterwards through setters that can be chained.
 */
package net.nordevo.android.util.item;

public class ItemCall {

	public int id = 0;
	public int type = 0;
	public String number = null;
	public String signature = null;
	public String countryiso = null;
	public long date = 0;
	public long duration = 0;
	public String sortdate = null;
	public ItemNumber itemNumber;
	public String note = null;

	/**
	 * Sets every field except itemNumber and note, which stay null until their setters run.
	 */
	public ItemCall(int id, int type, String number, String signature, String countryiso, long date, long duration, String sortdate) {

		this.id = id;
		this.type = type;
		this.number = number;
		this.signature = signature;
		this.countryiso = countryiso;
		this.date = date;
		this.duration = duration;
		this.sortdate = sortdate;

	}

	/**
	 * Returns this, so setItemNumber and setNote can be chained straight after construction.
	 */
	public ItemCall setItemNumber(ItemNumber number) {
		this.itemNumber = number;
		return this;
	}

	public ItemNumber getItemNumber() {
		return this.itemNumber;
	}

	public ItemCall setNote(String note) {
		this.note = note;
		return this;
	}

	public String getNote() {
		return this.note;
	}

}
