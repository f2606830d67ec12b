/*
 * PayloadTransform that turns a Report into JSON with ReportJson.encoder and returns the UTF-8
 * bytes as a byte array.
 */
package root.serialization;

import java.nio.charset.Charset;

import root.report.Report;
import root.transport.PayloadTransform;

public final class Utf8Encoder implements PayloadTransform {
  public static final Utf8Encoder instance = new Utf8Encoder();
  public Utf8Encoder() { }
  @Override public Object apply(Object content) {
    // The input must be a Report, or the cast throws ClassCastException.
    return ReportJson.encoder.toJson((Report) content).getBytes(Charset.forName("UTF-8"));
  }
}
