/*
 * Wraps a row id string as a map key for RDM, with equality, hash and toString all taken from that
 * string.
 */
package com.dralevan.rdm;

public final class RDMImmuteKey {
	private String key;

	public boolean equals(Object obj) {
		boolean equals;
		if (obj.getClass() == this.getClass()) {
			RDMImmuteKey o = (RDMImmuteKey) obj;
			equals = key.equals(o.key);
		} else {
			equals = false;
		}
		return equals;
	}

	public int hashCode() {
		return key.hashCode();
	}

	public RDMImmuteKey(String key) {
		this.key = key;
	}

	public String toString() {
		return key;
	}

}
