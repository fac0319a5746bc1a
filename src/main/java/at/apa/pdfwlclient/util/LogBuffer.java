/*
 * Holds ten line slots plus limit, count and head fields.
 */
package at.apa.pdfwlclient.util;

final class LogBuffer {

  int limit;
  int count;
  int head;
  String lines[];

  public LogBuffer(int i) {
    limit = 5;
    count = 0;
    head = 0;
    lines = new String[10];
  }
}
