package tordetro;

import java.awt.Window;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This is an internal class which maintains a list of
 * windows which have been registered with this manager.
 * The list is copied on every change, so a returned array stays unchanged.
 *
 * @see Window
 */
public class SWindowList implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * A shared empty array. add tests for it by identity, so empty state must always use this
     * instance.
     */
    private static final Window[] NULL_ARRAY = new Window[0];
    /**
     * Transient because writeObject and readObject stream the windows one by one.
     */
    protected transient Window[] iWindowList = NULL_ARRAY;

    /**
     * Returns the live array without copying. Callers must not write into it; changes replace the
     * array instead.
     */
    public Window[] getWindowList() {
        return iWindowList;
    }

    public int getCount() {
    	return iWindowList.length;
    }

    /**
     * Null and duplicate windows are rejected. Each add copies the whole array, so cost grows with
     * size.
     */
    public synchronized boolean add(final Window w) {
        if (w != null && !contains(w)) {
            if (iWindowList == NULL_ARRAY) {
                iWindowList = new Window[] { w };
            }
            else {
                final int i = iWindowList.length;
                final Window[] tmp = new Window[i + 1];
                System.arraycopy(iWindowList, 0, tmp, 0, i);
                tmp[i] = w;
                iWindowList = tmp;
            }
            return true;
        }
        return false;
    }


    public synchronized boolean remove(final Window w) {
        final int index = findIndex(w);
        if (index != -1) {
            if (iWindowList.length == 1) {
                iWindowList = NULL_ARRAY;
            } else {
                final Window[] tmp = new Window[iWindowList.length - 1];
                System.arraycopy(iWindowList, 0, tmp, 0, index);
                // Removing the last entry leaves nothing behind it. For example, length 3 at index
                // 2 gives tmp of length 2 and skips this copy.
                if (index < tmp.length) {
                    System.arraycopy(iWindowList, index + 1, tmp, index, tmp.length - index);
                }
                iWindowList = tmp;
            }
            return true;
        }
        return false;
    }


    /**
     * Locate a window.
     * @param w the window to find
     * @return the index of the window; or -1 if the window
     * isn't in the list
     */
    public synchronized int findIndex(final Window w) {
        for (int i = 0; i < iWindowList.length; i++) {
            // Entries are never null because add rejects null, so equals is always safe to call
            // here.
            if (iWindowList[i].equals(w) ) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Locate a window by name.
     * @param name the window name to find
     * @return the window or <TT>null</TT> if the window
     * isn't in the list
     */
    public synchronized Window findByName(String name)
    {
      for (Window element : iWindowList) {
        // Unnamed windows are skipped, so a null name never matches.
        if (element.getName() != null && element.getName().equals(name))
          return element;
      }
      return null;
    }


    public synchronized boolean contains(final Window w) {
        return findIndex(w) != -1;
    }


    private void writeObject(final ObjectOutputStream s)
      throws IOException
    {
      // Take the current list then write out the window objects,
      // terminated by null for readObject
      final Window[] wlist = iWindowList;
      s.defaultWriteObject();

      for (final Window element : wlist)
          if (element != null)
            s.writeObject(element);
      s.writeObject(null);
    }


    private void readObject(final ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
      // A transient field is null after deserialization; it must be a valid array before add reads
      // its length.
      iWindowList = NULL_ARRAY;
      s.defaultReadObject();
      for (Window w;(w = (Window)s.readObject()) != null; )
          add(w);
    }


    /**
     * Display a string representation of this object, listing
     * all contained windows.
     * @return  A String representing this object.
     */
    public String toString()
    {
             Window lList[] = iWindowList;

        String s =  "SWindowList: ";
              s =  s +lList.length+ " windows: ";
              for (int  i=0;i<lList.length;i++)
                s = s + "Window "+lList[i].toString();
        return s;
    }

}
