package org.welvelix.applet.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Base64;

/** Base64 (standard alphabet) to and from a stream; decoding skips line breaks and spaces. */
public class Base64Encoder {

  /** @return the number of bytes written */
  public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
    byte[] encoded = Base64.getEncoder().encode(Arrays.copyOfRange(data, off, off + length)) ;
    out.write(encoded) ;
    return encoded.length ;
  }

  /** @return the number of bytes written */
  public int decode(byte[] data, int off, int length, OutputStream out) throws IOException {
    byte[] decoded ;
    try {
      decoded = Base64.getMimeDecoder().decode(Arrays.copyOfRange(data, off, off + length)) ;
    } catch (IllegalArgumentException e) {
      throw new IOException("Invalid Base64 text", e) ;
    }
    out.write(decoded) ;
    return decoded.length ;
  }
}
