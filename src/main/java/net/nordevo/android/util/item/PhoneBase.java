/*
 * Serializable record of a phone number with its sign, operator, geo, last and nordevo values,
 * exposed through plain getters and setters. The two constructors differ only in whether id is
 * given. The shorter one leaves id at 0 until setId assigns it.
 */
package net.nordevo.android.util.item;

import java.io.Serializable;

public class PhoneBase implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5435670920302756945L;

	private long id;
	private String tnumber;
	private String sign;
	private String operator;
	private String geo;
	private String last;
	private int nordevo;

	/**
	 * Leaves id at its default of 0 until setId is called.
	 */
	public PhoneBase(String tnumber, String sign, String operator, String geo, String last, int nordevo) {
		this.tnumber = tnumber;
		this.sign = sign;
		this.operator = operator;
		this.geo = geo;
		this.last = last;
		this.nordevo = nordevo;
	}

	public PhoneBase(long id, String tnumber, String sign, String operator, String geo, String last, int nordevo) {
		this.id = id;
		this.tnumber = tnumber;
		this.sign = sign;
		this.operator = operator;
		this.geo = geo;
		this.last = last;
		this.nordevo = nordevo;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setTNumber(String number) {
		this.tnumber = number;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public void setLast(String last) {
		this.last = last;
	}

	/**
	 * The accessor names use the TNumber and NordeVo casing, which differs from the field names
	 * tnumber and nordevo.
	 */
	public void setNordeVo(int nordevo) {
		this.nordevo = nordevo;
	}

	public long getId() {
		return this.id;
	}

	public String getTNumber() {
		return this.tnumber;
	}

	public String getSign() {
		return this.sign;
	}

	public String getOperator() {
		return this.operator;
	}

	public String getGeo() {
		return this.geo;
	}

	public String getLast() {
		return this.last;
	}

	public int getNordeVo() {
		return this.nordevo;
	}
}
