package net.nordevo.android.util.item;

/**
 * One spam (black-list) row: id, number and the name stored with it.
 */
public class ItemSpam {

	private int id;
	private String number;
	private String singnature;

	public ItemSpam() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSingnature(String singnature) {
		this.singnature = singnature;
	}

	public int getId() {
		return this.id;
	}

	public String getNumber() {
		return this.number;
	}

	public String getSingnature() {
		return this.singnature;
	}
}
