/*
 * Holds a contact's name, number and sort key, plus a copy of the number with hyphens and
 * whitespace removed. Equality and hashing use only name, number and sortKey, so two contacts
 * whose numbers differ only in formatting are not equal.
 */
package com.norletia.picqas.contacts;

public class Contact {

	public String name;
	public String number;
	public String simpleNumber;
	public String sortKey;

	public Contact() {
	}

	public Contact(String name, String number, String key) {
		this.name = name;
		this.number = number;
		sortKey = key;
		// For example, "12-34 56" becomes "123456"; a null number leaves this null.
		simpleNumber = number != null ? number.replaceAll("\\-|\\s", "") : null;
	}

	/**
	 * Folds the three fields in as 31 * result + hash, counting null as 0, to stay consistent with
	 * equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((number == null) ? 0 : number.hashCode());
		result = prime * result + ((sortKey == null) ? 0 : sortKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Contact other = (Contact) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (number == null) {
			if (other.number != null)
				return false;
		} else if (!number.equals(other.number))
			return false;
		if (sortKey == null) {
			if (other.sortKey != null)
				return false;
		} else if (!sortKey.equals(other.sortKey))
			return false;
		return true;
	}
}
