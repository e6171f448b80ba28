/*
 * Shows the text of the LICENSE classpath resource in a scrolling text area.
 */
package net.torrinex.jagg.swingui;

import java.awt.BorderLayout;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LicensePanel extends JPanel {

  /**
   * Class constructor.
   */
  public LicensePanel() {
    super();
    setLayout(new BorderLayout());
    InputStream is = this.getClass().getResourceAsStream("/LICENSE");
    BufferedInputStream bis = new BufferedInputStream(is);
    InputStreamReader isr = new InputStreamReader(bis);
    StringBuffer buffer = new StringBuffer(8096);

    // try-with-resources closes the reader, and the wrapped streams with it, once reading ends.
    try (isr) {
      char[] buf = new char[2048];
      int len = isr.read(buf, 0, buf.length);

      // Each pass appends up to 2048 chars. read returns -1 at end of stream, which ends the loop.
      while (len >= 0) {
        buffer.append(buf, 0, len);
        len = isr.read(buf, 0, buf.length);
      }
    } catch (IOException ioe) {
      // On a read error the area shows empty text rather than a partial license.
      buffer = new StringBuffer();
    }

    JTextArea textArea = new JTextArea(buffer.toString());
    add(new JScrollPane(textArea));
  }

}
