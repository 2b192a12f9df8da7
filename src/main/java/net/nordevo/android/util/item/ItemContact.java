/*
 * Mutable holder for a contact's id, uid, number and signature, with no checks on input; fields
 * start at 0 or null.
 */
package net.nordevo.android.util.item;

public class ItemContact {

	private int id;
	private int uid;
	private String number;
	private String signature;

	/**
	 * Creates an empty contact that callers fill in through the setters.
	 */
	public ItemContact() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(int id) {
		this.uid = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public int getId() {
		return this.id;
	}

	public int getUid() {
		return this.uid;
	}

	public String getNumber() {
		return this.number;
	}

	public String getSignature() {
		return this.signature;
	}
}
