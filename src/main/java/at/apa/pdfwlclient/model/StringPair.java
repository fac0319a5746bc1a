/*
 * Mutable Serializable pair of two strings. Both start as the empty string rather than null, so
 * the getters return a non-null value until a setter stores null.
 */
package at.apa.pdfwlclient.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public final class StringPair implements Serializable {
	
	private String first = "";
	private String second = "";

    public final String getFirst() {
		return this.first;
	}
    
	public final void setFirst(String first) {
		this.first = first;
	}

	public final String getSecond() {
		return this.second;
	}

	public final void setSecond(String second) {
		this.second = second;
	}
	
}
