/*
 * Wraps a DirectoryTable for the given directory in a scroll pane that fills the panel, with the
 * viewport asking for 500 by 70 pixels.
 */
package net.torrinex.jagg.swingui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DirectoryPanel extends JPanel {

  /**
   * Class constructor.
   */
  public DirectoryPanel(File pFile) {
    super();
    BorderLayout layout = new BorderLayout();
    setLayout(layout);
    DirectoryTable directoryTable = new DirectoryTable(pFile);
    directoryTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
    JScrollPane scrollPane = new JScrollPane(directoryTable);
    add(scrollPane);
  }

}
