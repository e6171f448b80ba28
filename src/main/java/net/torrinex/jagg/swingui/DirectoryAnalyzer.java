/*
 * Runs a Swing window for browsing directories. start asks for a starting directory, lays out a
 * toolbar, a status bar and a scrolling DirectoryTable, then shows the frame. The analyzer listens
 * to the table, so each new current directory retitles the frame with that directory's full name.
 * Window bounds are read from user Preferences at start and written back by stop, which the
 * window-closing handler calls before the process exits.
 */
package net.torrinex.jagg.swingui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import net.torrinex.io.FileMetaData;

public class DirectoryAnalyzer implements PropertyChangeListener {

  public static void main(String[] args) {
    new DirectoryAnalyzer().start();
  }

  protected JFrame directoryAnalyzerFrame;

  protected DirectoryTable directoryTable;

  protected StatusBar statusBar;

  protected ToolBar toolBar;

  /**
   * Prefixes the base title with pTitle and " - ". A null pTitle keeps the base title, and the
   * call does nothing before start has created the frame.
   */
  protected void updateFrameTitle(String pTitle) {
    if (directoryAnalyzerFrame != null) {
      String fullTitle = getFrameTitle();
      if (pTitle != null) {
        fullTitle = pTitle + " - " + fullTitle;
      }
      directoryAnalyzerFrame.setTitle(fullTitle);
    }
  }

  /**
   * Builds the title from the package manifest: the specification title, or "DirectoryAnalyzer"
   * when it is absent, then the specification version and a Build ID in braces when present. With
   * no manifest data the result is just "DirectoryAnalyzer".
   */
  protected String getFrameTitle() {
    Package pkg = this.getClass().getPackage();
    String specTitle = pkg.getSpecificationTitle();
    String specVersion = pkg.getSpecificationVersion();
    String implVersion = pkg.getImplementationVersion();
    StringBuffer sb = new StringBuffer();
    if (specTitle != null) {
      sb.append(specTitle);
    } else {
      sb.append("DirectoryAnalyzer");
    }
    if (specVersion != null) {;
      sb.append(" ");
      sb.append(specVersion);
    }
    if (implVersion != null) {
      sb.append(" {Build ID: ");
      sb.append(implVersion);
      sb.append("}");
    }
    return sb.toString();
  }

  public void start() {
    directoryAnalyzerFrame = new JFrame(getFrameTitle());

    URL url = getClass().getResource("/net/torrinex/jagg/swingui/jagg.gif");
    Image icon =directoryAnalyzerFrame.getToolkit().createImage(url);
    directoryAnalyzerFrame.setIconImage(icon);

    // The chooser opens here, before the frame is visible, and start waits until it closes.
    File startupLocation = getStartDirectory(directoryAnalyzerFrame);

    BorderLayout borderLayout = new BorderLayout();
    directoryAnalyzerFrame.getContentPane().setLayout(borderLayout);

    WindowListener listener = new WindowCloser(this);
    directoryAnalyzerFrame.addWindowListener(listener);

    // The table does not exist yet, so the status bar starts with null and is re-pointed after the
    // table is built below.
    statusBar = new StatusBar(directoryTable);
    toolBar = new ToolBar();

    directoryAnalyzerFrame.getContentPane().add(toolBar, BorderLayout.NORTH);
    directoryAnalyzerFrame.getContentPane().add(statusBar, BorderLayout.SOUTH);
    // If the canonical path cannot be resolved, the frame keeps the base title it was created
    // with.
    try {
      updateFrameTitle(startupLocation.getCanonicalPath());
    } catch (Exception e) {
    };
    directoryAnalyzerFrame.setSize(getStartSize());
    directoryAnalyzerFrame.setLocation(getStartLocation());
    directoryAnalyzerFrame.setVisible(true);
    // The table is added after the frame is shown, so validate is needed to lay out the new CENTER
    // component.
    directoryTable = new DirectoryTable(startupLocation);
    directoryTable.addPropertyChangeListener(this);
    statusBar.setDirectoryTable(directoryTable);
    JScrollPane scrollPane = new JScrollPane(directoryTable);
    directoryAnalyzerFrame.getContentPane().add(scrollPane, BorderLayout.CENTER);
    directoryAnalyzerFrame.validate();

  }

  /**
   * Falls back to the working directory "." when the dialog is cancelled.
   */
  protected File getStartDirectory(Component pParent) {
    File startupLocation = new File(".");
    JFileChooser jfc = new JFileChooser();
    jfc.setDialogTitle("Select Starting Directory");
    jfc.setApproveButtonText("Select");
    jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    int returnVal = jfc.showOpenDialog(pParent);
    if(returnVal == JFileChooser.APPROVE_OPTION) {
      startupLocation =jfc.getSelectedFile();
    }

    return startupLocation;
  }

  /**
   * Detaches from the table and stores the window bounds, then System.exit ends the process.
   */
  public void stop() {
    if (directoryTable != null) {
      directoryTable.removePropertyChangeListener(this);
    }
    saveWindowPosition();
    System.exit(0);
  }

  /**
   * Defaults to (10, 10) until saveWindowPosition has stored a location.
   */
  protected Point getStartLocation() {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    return new Point(prefs.getInt("x", 10), prefs.getInt("y", 10));
  }

  /**
   * Defaults to 480 wide by 640 high until a size has been saved.
   */
  protected Dimension getStartSize() {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());
    return new Dimension(prefs.getInt("width", 480), prefs.getInt("height", 640));
  }

  protected void saveWindowPosition() {
    Preferences prefs = Preferences.userNodeForPackage(this.getClass());

    Point location = directoryAnalyzerFrame.getLocation();
    Dimension size = directoryAnalyzerFrame.getSize();

    prefs.putInt("height", (int) size.getHeight());
    prefs.putInt("width", (int) size.getWidth());
    prefs.putInt("x", (int) location.getX());
    prefs.putInt("y", (int) location.getY()) ;

  }

  protected class WindowCloser extends WindowAdapter {

    protected DirectoryAnalyzer directoryAnalyzer;

    public WindowCloser(DirectoryAnalyzer pAnalyzer) {
      directoryAnalyzer = pAnalyzer;
    }

    public void windowClosing(WindowEvent pEvent) {
      directoryAnalyzer.stop();
    }
  }

  /**
   * The new value of FILE_META_DATA_PROPERTY is the FileMetaData of the directory now shown.
   */
  public void propertyChange(PropertyChangeEvent pEvent) {
    if (DirectoryTable.FILE_META_DATA_PROPERTY.equals(pEvent.getPropertyName())) {
      updateFrameTitle(((FileMetaData) pEvent.getNewValue()).getFullName());
    }
  }

}
