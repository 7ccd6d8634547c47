/*
 * Plain mutable record of a label, remark, address, phone, count and note, with no constructor
 * logic.
 */
package com.fenlazo.javabean;

public class RecordBean {
	private String label;
	private String remark;
	private String address;
	private String phone;
	/**
	 * Defaults to 0 until setCount is called; the string fields default to null.
	 */
	private int count;
	private String note;

	public String getAddress() {
		return address;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPhone() {
		return phone;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCount() {
		return count;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNote() {
		return note;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setNote(String note) {
		this.note = note;
	}


}
