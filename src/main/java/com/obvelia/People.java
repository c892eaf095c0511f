/*
 * Holds a contact's name and one phone number as fixed, never-null strings.
 */
package com.obvelia;

/**
 * A contact's name and one of its phone numbers; null values read as "".
 */
public class People {
	private String name;
	private String phone;

	public People(String name, String phone) {
		this.name = name != null ? name : "";
		this.phone = phone != null ? phone : "";
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}
}
