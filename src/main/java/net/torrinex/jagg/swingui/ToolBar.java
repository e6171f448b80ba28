/*
 * A left-aligned toolbar with one icon button, which opens the license text in a modal dialog laid
 * over the enclosing frame.
 */
package net.torrinex.jagg.swingui;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ToolBar extends JPanel implements ActionListener {

  public static final String ACTION_GPL = ToolBar.class.getName() + ".ACTION_GPL";

  /**
   * Class constructor.
   */
  public ToolBar() {
    super();
    setLayout(new FlowLayout(FlowLayout.LEFT));
    add(getGplButton());
  }

  /**
   * Each call builds a new button, wired to this toolbar through the ACTION_GPL command, with its
   * icon loaded from a classpath image.
   */
  public JButton getGplButton() {
    URL url = getClass().getResource("/net/torrinex/jagg/swingui/gnu.gif");
    Image image = getToolkit().createImage(url);
    ImageIcon icon = new ImageIcon(image, "GPL");
    JButton button = new JButton(icon);
    button.setMargin(new Insets(0, 0, 0, 0));
    button.setActionCommand(ACTION_GPL);
    button.addActionListener(this);
    return button;
  }

  public void actionPerformed(ActionEvent pEvent) {
    if (ACTION_GPL.equals(pEvent.getActionCommand())) {
      showLicensePanel();
    }
  }

  protected void showLicensePanel() {
    // The dialog takes the enclosing frame's size and location, so it covers the main window
    // exactly.
    Frame parent = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this);
    JDialog dialog = new JDialog(parent, "GNU General Public License, version 2", true);
    dialog.setSize(parent.getSize());
    dialog.setLocation(parent.getLocation());
    dialog.getContentPane().add(new LicensePanel());
    // The dialog is modal, so this call blocks until the dialog is closed.
    dialog.show();
  }

}
