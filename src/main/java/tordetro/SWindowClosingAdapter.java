package tordetro;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

@SuppressWarnings("serial")
public class SWindowClosingAdapter extends WindowAdapter
{
  private boolean iExitSystem;

  /**
   * This class provides a default handler for window closing and
   * will not exit after win.dispose. If you need to exit, use the other
   * constructor.
   */
  public SWindowClosingAdapter()
  {
    this(false);
  }


  public SWindowClosingAdapter(boolean exitSystem)
  {
    iExitSystem = exitSystem;
  }


  public boolean isExitSystem()
  {
    return iExitSystem;
  }


  public void setExitSystem(boolean on)
  {
    iExitSystem = on;
  }


  @Override
 public void windowClosing(WindowEvent e)
  {
    // The window is hidden and disposed before any exit. System.exit ends the whole JVM, including
    // every other open window.
    e.getWindow().setVisible(false);
    e.getWindow().dispose();
    if (isExitSystem())
      System.exit(0);
  }
}
