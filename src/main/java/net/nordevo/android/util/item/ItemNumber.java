/*
 * Mutable holder for details about a phone number: signature, firm signature, operator, region,
 * rate and update. Only the number is changed on the way in, by passing it through
 * MainUtil.clearNumber with false as the second argument. Every other setter stores its argument
 * as given.
 */
package net.nordevo.android.util.item;

import net.nordevo.android.util.MainUtil;

public class ItemNumber {

	private int id;
	private String number;
	private String signature;
	private String signatureFirm;
	private String operator;
	private String region;
	/**
	 * rate and update stay 0 until set, while id starts at 0 and the strings start null.
	 */
	private int rate = 0;
	private int update = 0;

	public ItemNumber() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNumber(String number) {
		// getNumber returns this cleared form, not the raw string passed in.
		this.number = MainUtil.clearNumber(number, false);
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setSignatureFirm(String signatureFirm) {
		this.signatureFirm = signatureFirm;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public int getId() {
		return this.id;
	}

	public String getNumber() {
		return this.number;
	}

	public String getSignature() {
		return this.signature;
	}

	public String getSignatureFirm() {
		return this.signatureFirm;
	}

	public String getOperator() {
		return this.operator;
	}

	public String getRegion() {
		return this.region;
	}

	public int getRate() {
		return this.rate;
	}

	public int getUpdate() {
		return this.update;
	}
}
