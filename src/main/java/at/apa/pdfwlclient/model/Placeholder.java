/*
 * Empty final class with no fields, methods or state.
 */
package at.apa.pdfwlclient.model;

public final class Placeholder {

}
