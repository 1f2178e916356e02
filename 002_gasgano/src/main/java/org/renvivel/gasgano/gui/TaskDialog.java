/*
 * Base progress dialog whose subclasses supply the task length, current progress, message,
 * completion test and go to start the work. initTask adds the bar and label, calls go, and then
 * starts a one-second Swing timer. On each tick the timer refreshes the bar and message until done
 * returns true, and then cleanup stops it and disposes the dialog. initTask must run before
 * cleanup, because it creates the timer.
 */
package org.renvivel.gasgano.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public abstract class TaskDialog extends JDialog {

  private Timer progressTimer = null;
  private JProgressBar progressBar = null;
  private JLabel progressText = null;

  public TaskDialog(Frame f, String title, boolean modal) {
    super(f, title,modal);
  }

  public void initTask()
  {
      // The bar spans 0 to getLengthOfTask, so getCurrent is expected to stay within that range.
      progressBar = new JProgressBar(0, getLengthOfTask());
      progressBar.setValue(0);

      progressText = new JLabel(new ImageIcon(TaskDialog.class.getResource("/org/renvivel/gasgano/gui/icons/readfits.gif")));
      progressText.setText(getProgressMessage());
      progressText.setBorder(new EmptyBorder(10, 10, 10, 10));
      progressBar.setStringPainted(true);

      getContentPane().add(progressBar, BorderLayout.SOUTH);
      getContentPane().add(progressText, BorderLayout.NORTH);

      progressTimer = new Timer(1000, new TimerListener());

      // go runs before the timer starts, so the first progress refresh comes a second after the
      // work begins.
      go();
      progressTimer.start();
  }

  abstract public void go();
  abstract public int getLengthOfTask();
  abstract public int getCurrent();
  abstract public String getProgressMessage();
  abstract public boolean done();

  public void cleanup() {
      progressTimer.stop();
      setVisible(false);
      dispose();
  }

  class TimerListener implements ActionListener
  {
      public void actionPerformed(ActionEvent evt) {
          if (done()) {
              cleanup();
          }
          else {
              progressBar.setValue(getCurrent());
              progressText.setText(getProgressMessage());
          }
      }
  }

}
