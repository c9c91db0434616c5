package tordetro;

import java.util.EventListener;

/**
 * A listener list like Swing's EventListenerList in which each entry also carries an interest
 * object; a null interest means every event. getListenerList returns the flat array in steps of
 * three: class, interest, listener. The list is copied on every change, so a returned array stays
 * unchanged.
 */
public class SEventInterestListenerList
{
	private static final Object[] NULL_ARRAY = new Object[0];
	private Object[] iListenerList = NULL_ARRAY;
	/**
	 * When set, a listener already registered with the same class and interest is not added again.
	 */
	private final boolean iUnique;

	public SEventInterestListenerList(boolean unique)
	{
		iUnique = unique;
	}

	/**
	 * Returns the live array without copying. Callers must not write into it.
	 */
	public Object[] getListenerList()
	{
		return iListenerList;
	}

	public <T extends EventListener> void add(Class<T> t, T l)
	{
		add(t, l, null);
	}

	public synchronized <T extends EventListener> void add(Class<T> t, T l, Object interest)
	{
		if (l == null || (iUnique && findIndex(t, l, interest, false) != -1)) {
			return;
		}
		final int i = iListenerList.length;
		final Object[] tmp = new Object[i + 3];
		System.arraycopy(iListenerList, 0, tmp, 0, i);
		tmp[i] = t;
		tmp[i + 1] = interest;
		tmp[i + 2] = l;
		iListenerList = tmp;
	}

	/**
	 * Removes the listener from every entry of this class, whatever its interest.
	 */
	public synchronized <T extends EventListener> void remove(Class<T> t, T l)
	{
		int index;
		while ((index = findIndex(t, l, null, true)) != -1) {
			removeAt(index);
		}
	}

	public synchronized <T extends EventListener> void remove(Class<T> t, T l, Object interest)
	{
		final int index = findIndex(t, l, interest, false);
		if (index != -1) {
			removeAt(index);
		}
	}

	private int findIndex(Class<?> t, Object l, Object interest, boolean anyInterest)
	{
		for (int i = 0; i < iListenerList.length; i += 3) {
			if (iListenerList[i] == t && iListenerList[i + 2] == l
					&& (anyInterest || iListenerList[i + 1] == interest)) {
				return i;
			}
		}
		return -1;
	}

	private void removeAt(int index)
	{
		final Object[] tmp = new Object[iListenerList.length - 3];
		System.arraycopy(iListenerList, 0, tmp, 0, index);
		System.arraycopy(iListenerList, index + 3, tmp, index, tmp.length - index);
		iListenerList = tmp.length == 0 ? NULL_ARRAY : tmp;
	}
}
