package at.apa.pdfwlclient.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes every byte read from the stream to the sink, in read order. End of stream (-1) writes
 * nothing. close() is inherited, so only the input is closed, never the sink.
 */
public final class TeeInputStream extends FilterInputStream {

  private OutputStream sink;

  public TeeInputStream(InputStream inputstream, OutputStream outputstream) {
    super(inputstream);
    this.sink = outputstream;
  }

  @Override
  public final int read() throws IOException {
    int i = super.read();
    if (i != -1) {
      sink.write(i);
    }
    return i;
  }

  @Override
  public final int read(byte[] buffer) throws IOException {
    // read from the input itself: super.read(buffer) goes through read(b, off, len), which already writes
    int i = in.read(buffer);
    if (i != -1) {
      this.sink.write(buffer, 0, i);
    }
    return i;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    // Only the n bytes actually read, starting at offset off, are copied to the sink.
    int n = super.read(b, off, len);
    if (n != -1) {
      sink.write(b, off, n);
    }
    return n;
  }
}
