/*
 * Serializable pair of two strings whose public fields are set by the constructor and can be
 * changed directly.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

public final class ValuePair implements Serializable {
	public String key;
	public String value;
	
	public ValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
