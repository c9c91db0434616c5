package tordetro;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Focus listener that sets the background color of a component
 * depending on its enabled and focus state.
 */
final class __SActiveColorManagerFocusListener
	implements FocusListener
{
  public __SActiveColorManagerFocusListener(SActiveColorManager mgr, Component component)
  {
    iMgr = mgr;
    iComponent = component;
  }


  /**
   * Uses the component that fired the event rather than a stored one, so one listener can serve
   * several components.
   */
  static final Component getComponentFromEvent(ComponentEvent e)
  {
      // We want to alter the source component
      return e.getComponent();
  }


  /**
   * The disabled colour wins regardless of focus. An enabled component gets the active colour only
   * while it holds focus.
   */
  private final void stateChanged(Component c)
  {
    if (c.isEnabled())
    {
      if (c.hasFocus())
        c.setBackground(iMgr.getActiveColor());
      else
        c.setBackground(iMgr.getEnabledColor());
    }
    else
      c.setBackground(iMgr.getDisabledColor());
  }


  public final void focusGained(FocusEvent e)
  {
    stateChanged(getComponentFromEvent(e));
  }


  public final void focusLost(FocusEvent e)
  {
    stateChanged(getComponentFromEvent(e));
  }



  SActiveColorManager iMgr = null;
  Component  iComponent = null;

}
