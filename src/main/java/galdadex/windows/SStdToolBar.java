/*
 * A toolbar that forwards action events from its buttons to listeners registered on the toolbar
 * itself. Every add overload attaches one shared internal listener to any AbstractButton added,
 * and remove detaches it. The CMD_ constants are command strings for the buttons.
 */
package galdadex.windows;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;

public class SStdToolBar extends JToolBar {
  public static final String CMD_OK="OK";
  public static final String CMD_CANCEL="CANCEL";
  public static final String CMD_APPLY="APPLY";
  public static final String CMD_SAVE="SAVE";
  public static final String CMD_LOAD="LOAD";
  public static final String CMD_CLOSE="CLOSE";

  /**
   * Holds the toolbar-level listeners as class/listener pairs, the standard EventListenerList
   * layout.
   */
  private EventListenerList iActionListenerList=new EventListenerList();

  /**
   * One instance is shared by all buttons, so remove can detach it by identity.
   */
  private ActionListener iActionListener = new ActionListener() {
    public void actionPerformed(ActionEvent evt) {
      routeActionEvent(evt);
    }
  };

  public void addActionListener(ActionListener l) {
    iActionListenerList.add(ActionListener.class,l);
  }

  public void removeActionListener(ActionListener l) {
    iActionListenerList.remove(ActionListener.class,l);
  }

  private void routeActionEvent(ActionEvent evt) {

    Object[] listeners = iActionListenerList.getListenerList();
    // The loop steps over pairs from the end, so the listener added last is notified first.
    for (int i=listeners.length-2;i>=0;i-=2) {
      if (listeners[i]==ActionListener.class) {
        ((ActionListener)listeners[i+1]).actionPerformed(evt);
      }
    }
  }

  private void addActionListenerTo(AbstractButton b) {
    b.addActionListener(iActionListener);
  }

  /**
   * The overloads that return a component attach the listener only when the container returned a
   * non-null result; the void overloads attach it unconditionally.
   */
  public Component add(Component comp, int index) {
    Component c = super.add(comp, index);
    if (c!=null && (comp instanceof AbstractButton))
      addActionListenerTo((AbstractButton)comp);
    return c;
  }
  public void add(Component comp, Object constraints, int index) {
    super.add(comp, constraints, index);
    if (comp instanceof AbstractButton)
      addActionListenerTo((AbstractButton)comp);
  }
  public void add(Component comp, Object constraints) {
    super.add(comp, constraints);
    if (comp instanceof AbstractButton)
      addActionListenerTo((AbstractButton)comp);
  }
  public Component add(Component comp) {
    Component c = super.add(comp);
    if (c!=null && (comp instanceof AbstractButton))
      addActionListenerTo((AbstractButton)comp);
    return c;
  }
  public Component add(String name, Component comp) {
    Component c = super.add(name, comp);
    if (c!=null && (comp instanceof AbstractButton))
      addActionListenerTo((AbstractButton)comp);
    return c;
  }
  /**
   * The shared listener is detached before removal, so a removed button no longer forwards events.
   */
  public void remove(Component comp) {
    if (comp instanceof AbstractButton) {
      AbstractButton btn = (AbstractButton) comp;
      btn.removeActionListener(iActionListener);
    }
    super.remove(comp);
  }

}
