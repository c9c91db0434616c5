/*
 * Keeps preferences in memory as a map from section name to a map from key to value, and supplies
 * the key and section listings and the section lookup and insertion that subclasses build on. The
 * same object serves as a SPreferencesListener: dispatchEvent routes each ABOUT_TO or DONE event
 * to a hook whose default body does nothing, for subclasses to override. flush writes through the
 * abstract doFlush only while the instance is dirty, under the lock shared by all preference
 * stores, and compareTo gives instances the ordering the shared flush set needs.
 */
package prefs;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

// ------------------------------------------------------------------------------------------------
// Base class for tree-map based preferences.  It manages the storage and retrieval of key-value
// pairs per section, and via an intermediate abstract class, methods for most of the SPreferences
// interface.
// ------------------------------------------------------------------------------------------------

public abstract class SAbstractTreeMapPreferences extends SAbstractPreferences implements SPreferencesListener, Comparable<SPreferencesListener> {
    
    /**
     * Null until the first section lookup. When created here, it and each section are
     * ConcurrentSkipListMaps, so names come back in ascending string order and a null section or
     * key throws NullPointerException.
     */
    protected  AbstractMap<String, AbstractMap<String, String>> iContent = null;

    @Override
    public List<String> doKeyList(String section) {
        List<String> lst = new ArrayList<>();
        // An unknown section is not created by this read; it lists no keys.
        AbstractMap<String, String> keys = getSectionHashTable(section, false, false);
        if (keys != null) {
            lst.addAll(keys.keySet());
        }
        return lst;
    }

    @Override
    public List<String> doSectionList() {
        List<String> lst = new ArrayList<>();
        if (iContent != null) {
            lst.addAll(iContent.keySet());
        }
        return lst;
    }

    /**
     * Returns the key map of a section, creating it only when bCreateIfNotExists is set; otherwise
     * an unknown section gives null. setDirty runs only when a section is actually created and
     * setDirtyIfNew is set, which queues the store for flushing. The outer map is created even on
     * a plain read.
     */
    protected final AbstractMap<String, String> getSectionHashTable(String section, boolean bCreateIfNotExists, boolean setDirtyIfNew) {
        if (iContent == null) {
            iContent = new ConcurrentSkipListMap<>();
        }
        AbstractMap<String, String> sec = iContent.get(section);
        if (sec == null) {
            if (bCreateIfNotExists) {
                sec = new ConcurrentSkipListMap<>();
                iContent.put(section, sec);
                if (setDirtyIfNew) {
                    setDirty(true);
                }
            }
        }
        return sec;
    }

    /**
     * Always creates a missing section.
     */
    protected final AbstractMap<String, String> getSectionHashTable(String section, boolean setDirtyIfNew) {
        return getSectionHashTable(section, true, setDirtyIfNew);
    }

    /**
     * Only a newly created section marks the store dirty here; replacing or adding a key in an
     * existing section leaves setting the dirty flag to the caller.
     */
    protected void internalPut(String key, String val, String section, boolean setDirtyIfNew) throws SPreferencesException {
        AbstractMap<String, String> sec = getSectionHashTable(section, setDirtyIfNew);
        if (sec != null) {
            sec.put(key, val);
        } else {
            throw new SPreferencesException("Unable to set section");
        }
    }

    //> ------------------------------------------------------------------------------------------------
    //> Listener
    //> ------------------------------------------------------------------------------------------------

    void nameAboutToChange(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    /**
     * The AboutTo hooks run while an operation is still pending: an SPreferencesException thrown
     * from one propagates out of get, put and the other public operations, and the operation stops
     * when the event reports an abort after the hook returns.
     */
    void sectionAboutToChange(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyAboutToRequest(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }
    void keyAboutToChange(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }
    void keyAboutToDelete(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }
    void sectionAboutToDelete(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    /**
     * The completed hooks run after the read or change, when the store already holds the new
     * state; an exception thrown here still reaches the caller.
     */
    void nameChanged(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void sectionChanged(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyRequested(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyChanged(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyDeleted(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void sectionDeleted(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void keyListRequested(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void sectionListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    void sectionListRequested(SPreferencesEvent evt) throws SPreferencesException{
        // Empty default
    }

    @Override
    public void dispatchEvent(SPreferencesEvent evt) throws SPreferencesException {
        // ABOUT_TO runs the ...AboutTo... hooks and DONE the completed hooks. Unknown codes are
        // ignored.
        if (evt.getMode() == SPreferencesEvent.ABOUT_TO) {
            switch (evt.getAction()) {
                case SPreferencesEvent.KEYLIST_REQUEST:
                    keyListAboutToRequest(evt);
                    break;
                case SPreferencesEvent.KEY_REQUEST:
                    keyAboutToRequest(evt);
                    break;
                case SPreferencesEvent.KEY_CHANGE:
                    keyAboutToChange(evt);
                    break;
                case SPreferencesEvent.KEY_DELETE:
                    keyAboutToDelete(evt);
                    break;
                case SPreferencesEvent.NAME_CHANGE:
                    nameAboutToChange(evt);
                    break;
                case SPreferencesEvent.SECTION_CHANGE:
                    sectionAboutToChange(evt);
                    break;
                case SPreferencesEvent.SECTION_DELETE:
                    sectionAboutToDelete(evt);
                    break;
                case SPreferencesEvent.SECTIONLIST_REQUEST:
                    sectionListAboutToRequest(evt);
                    break;
                default:
                    break;
            }
        } else if (evt.getMode() == SPreferencesEvent.DONE) {
            switch (evt.getAction()) {
                case SPreferencesEvent.KEYLIST_REQUEST:
                    keyListRequested(evt);
                    break;
                case SPreferencesEvent.KEY_REQUEST:
                    keyRequested(evt);
                    break;
                case SPreferencesEvent.KEY_CHANGE:
                    keyChanged(evt);
                    break;
                case SPreferencesEvent.KEY_DELETE:
                    keyDeleted(evt);
                    break;
                case SPreferencesEvent.NAME_CHANGE:
                    nameChanged(evt);
                    break;
                case SPreferencesEvent.SECTION_CHANGE:
                    sectionChanged(evt);
                    break;
                case SPreferencesEvent.SECTION_DELETE:
                    sectionDeleted(evt);
                    break;
                case SPreferencesEvent.SECTIONLIST_REQUEST:
                    sectionListRequested(evt);
                    break;
                default:
                    break;
            }
        }
    }

    abstract void doFlush() throws SPreferencesException;
    
    /**
     * Does nothing while clean. doFlush runs under the shared lock, which is reentrant, so setName
     * can flush while already holding it. flush itself does not clear the dirty flag; if doFlush
     * leaves it set, the flusher in the base class queues the store again.
     */
    @Override
    public void flush() throws SPreferencesException {
        if (isDirty()) {
            try {
                acquireLock();
                doFlush();
            } finally {
                releaseLock();
            }
        }
    }

    /**
     * Returns 0 only for the same object, and orders others by identity hash. The comparator-less
     * flush set in SAbstractPreferences orders its entries with this, and finds an entry again
     * only when the order is consistent.
     */
    @Override
    public int compareTo(SPreferencesListener o) {
        int c = Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
        // Example: distinct stores with identity hashes 7 and 9 compare as -1 one way and 1 the
        // other.
        return (this==o) ? 0 : (c != 0) ? c : 1;
    }

}
