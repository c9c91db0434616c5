/*
 * Implements the shared behaviour of a sectioned key-value preference store and hands the storage
 * itself to doGet, doPut, doDelKey, doDelSection, doKeyList and doSectionList. Each public
 * operation first fires an ABOUT_TO event to the registered listeners, runs its do-step only if
 * none aborts, then fires a DONE event. Writes, deletions and name or default-section changes do
 * this while holding one fair lock shared by all instances. Typed getters parse the stored strings
 * back, and the try variants turn failures into a caller-supplied default. Marking an instance
 * dirty queues it in a static sorted set that a daemon thread drains, flushing an instance once it
 * has been quiet for more than 50 ms or dirtied more than 1000 times, and a shutdown hook flushes
 * whatever is still queued when the JVM exits.
 */
package prefs;

import tordetro.SPair;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.event.EventListenerList;

public abstract class SAbstractPreferences implements SPreferences {

    /**
     * Prefix of the message of each SPreferencesException thrown here when a listener aborts an
     * operation.
     */
    static final  String                                      ABORTED       = "Action Aborted ";
    private       String                                      iName         = null;
    private       String                                      iDefaultSection  = null;
    private       boolean                                     iUser         = true;
    /**
     * Creation time in milliseconds; it changes only through setLastModified.
     */
    private       long                                        iLastModified = (new Date()).getTime();
    /**
     * Time of the most recent addToFlush for this instance; checkFlush measures the quiet period
     * from it.
     */
    private       long                                        iLastDirtyTime = Calendar.getInstance().getTimeInMillis();
    /**
     * Counts how often this instance was queued since its last clean flush; checkFlush resets it
     * to 0 when flush leaves the instance clean, and a count over 1000 forces a flush.
     */
    private       int                                         iDirtyCount = 0;
    private       boolean                                     iDirty;
    /**
     * One fair lock for every instance and for the flush threads, so writes, flushes and name or
     * section changes across all stores are serialized; being reentrant, a holder may call flush
     * or setDirty again without blocking itself.
     */
    private static Lock                                       gLock = new ReentrantLock(true);
    
    /**
     * Each acquireLock must be paired with releaseLock, normally in a finally block, since every
     * store and the flush threads share this lock.
     */
    public static void acquireLock() {
        gLock.lock();
    }
    
    public static void releaseLock() {
        gLock.unlock();
    }
    
    @Override
    public boolean isDirty() { return iDirty; }
    
    @Override
    public void setDirty() { setDirty(true); }
        
    @Override
    public void setDirty(boolean set) {
        iDirty=set;
        if (iDirty)  {
            acquireLock();
            try {
                addToFlush(this);
            } finally {
                releaseLock();                
            }
        }
    }
    
    @Override
    public final String get(String key, String section) throws SPreferencesException {
        String rc = null;
        // KEY_REQUEST is the read. If a listener aborts, doGet is never called. The key is passed as
        // both the old and the new value.
        if (!notifyListenersBefore(SPreferencesEvent.KEY_REQUEST, key, key)) {
            rc = doGet(key, section);
            notifyListenersAfter(SPreferencesEvent.KEY_REQUEST, key, key);
            return rc;
        } else {
            throw new SPreferencesException(ABORTED+"during key request");
        }
    }
    
    /**
     * Produces the text the typed getters parse back: a Boolean becomes upper-case TRUE or FALSE,
     * Point and Dimension go through SPair, and a Rectangle becomes SRectangle[ followed by the
     * SPair text of its location, a semicolon, the SPair text of its size and a closing bracket,
     * the layout getRectangle expects. Other types use their own toString, so a String passes
     * through unchanged and a null obj throws NullPointerException.
     */
    protected static final String objectToString(Object obj) {
        String rc;
        if        (obj instanceof Integer) {
            rc = obj.toString();
        } else if (obj instanceof Boolean) {
            rc = ((Boolean)obj).booleanValue() ? "TRUE" : "FALSE";
        } else if (obj instanceof Float) {
            rc = obj.toString();
        } else if (obj instanceof Double) {
             rc = obj.toString();
        } else if (obj instanceof SPair) {
             rc = obj.toString();
        } else if (obj instanceof java.awt.Point) {
            rc = (new SPair((java.awt.Point)obj)).toString();
        } else if (obj instanceof java.awt.Dimension) {
            rc = (new SPair((java.awt.Dimension)obj)).toString();
        } else if (obj instanceof java.awt.Rectangle) {
            java.awt.Rectangle rec = (java.awt.Rectangle)obj;
            rc = "SRectangle["+(new SPair(rec.getLocation())).toString()+";"+(new SPair(rec.getSize())).toString()+"]";
        } else {
            rc = obj.toString();
        }
        return rc;
    }

    @Override
    public final void put(String key, Object val, String section) throws SPreferencesException {
        acquireLock();
        try {
            if (!notifyListenersBefore(SPreferencesEvent.KEY_CHANGE, val.toString(), key)) {
                doPut(key, objectToString(val), section);
                notifyListenersAfter(SPreferencesEvent.KEY_CHANGE, val.toString(), key);
            } else {
                throw new SPreferencesException(ABORTED+"during value put");
            } 
        } finally {
            releaseLock();
        }
    }
    
    @Override
    public void delKey(String key, String section) throws SPreferencesException {
        acquireLock();
        try {
            if (!notifyListenersBefore(SPreferencesEvent.KEY_DELETE, key, key)) {
                doDelKey(key, section);
                notifyListenersAfter(SPreferencesEvent.KEY_DELETE, key, key);
            } else {
                throw new SPreferencesException(ABORTED+"during delKey("+key+")");
            }
        } finally {
            releaseLock();
        }
    }
    
    @Override
    public void delKey(String key) throws SPreferencesException {
        delKey(key, getDefaultSection());
    }
    
    @Override
    public void delSection(String section) throws SPreferencesException {
        acquireLock();
        try {
            if (!notifyListenersBefore(SPreferencesEvent.SECTION_DELETE, section, section)) {
                doDelSection(section);
                notifyListenersAfter(SPreferencesEvent.SECTION_DELETE, section, section);
            } else {
                throw new SPreferencesException(ABORTED+"during delSection("+section+")");
            }
        } finally {
            releaseLock();
        }
    }
    
   @Override
    public void copySection(String sourceSection, String targetSection) throws SPreferencesException {
        List<String> keyList = keyList(sourceSection);
        Iterator<String> i = keyList.iterator();
        while (i.hasNext()) {
            String key = i.next();
            put(key, get(key, sourceSection), targetSection);
        }
    }
    
    @Override
    public List<String> keyList() throws SPreferencesException {
        return keyList(getDefaultSection());
    }
    
    @Override
    public List<String> keyList(String section) throws SPreferencesException {
        List<String> lst = null;
        if (!notifyListenersBefore(SPreferencesEvent.KEYLIST_REQUEST, section, section)) {
            lst = doKeyList(section);
            notifyListenersAfter(SPreferencesEvent.KEYLIST_REQUEST, section, section);
            return lst;
        } else {
            throw new SPreferencesException(ABORTED+"during value key list request");
        } 
    }
    
    @Override
    public List<String> sectionList() throws SPreferencesException {
        List<String> lst = null;
        // Listeners receive empty strings as both old and new value, since a section list has no
        // single subject.
        if (!notifyListenersBefore(SPreferencesEvent.SECTIONLIST_REQUEST, "", "")) {
            lst = doSectionList();
            notifyListenersAfter(SPreferencesEvent.SECTIONLIST_REQUEST, "", "");
            return lst;
        } else {
            throw new SPreferencesException(ABORTED+"during value key list request");
        } 
    }
    
    @Override
    public final String get(String key) throws SPreferencesException {
        return get(key, getDefaultSection());
    }
    
    @Override
    public final void put(String key, Object val) throws SPreferencesException {
        put(key, val, getDefaultSection());
    }
    
    @Override
    public final String tryGet(String key, String defval) {
        return tryGet(key, defval, getDefaultSection());
    }
    
    @Override
    public final String tryGet(String key, String defval, String section) {
        try {
            return get(key,section);
        } catch (SPreferencesException e) {
            return defval;
        }
    }
    
    @Override
    public final boolean tryPut(String key, Object val) {
        return tryPut(key, val, getDefaultSection());
    }
    
    @Override
    public final boolean tryPut(String key, Object val, String section) {
        try {
            put(key, val, section);
            return true;
        } catch (SPreferencesException e) {
            return false;
        }
        
    }

    @Override
    public boolean tryDelKey(String key, String section) {
        try {
            delKey(key, section);
            return true;
        } catch (SPreferencesException e) {
            return false;
        }
    }

    
    @Override
    public boolean tryDelKey(String key) {
        return tryDelKey(key,getDefaultSection());
    }

    @Override
    public boolean tryDelSection(String section) {
        try {
            delSection(section);
            return true;
        } catch (SPreferencesException e) {
            return false;
        }
    }

    
    @Override
    public boolean containsKey(String key, String section) throws SPreferencesException {
        List<String> lst = keyList(section);
        Iterator<String> i = lst.iterator();
        while (i.hasNext()) {
            String ky = i.next();
            if (ky.equals(key)) {
                return true;
            }
        }
        return false;
    }

    
    @Override
    public boolean containsKey(String key) throws SPreferencesException {
        return containsKey(key, getDefaultSection());
    }

    @Override
    public boolean containsSection() throws SPreferencesException {
        return containsSection(getDefaultSection());
    }

    
    @Override
    public boolean containsSection(String section) throws SPreferencesException {
        List<String> lst = sectionList();
        Iterator<String> i = lst.iterator();
        while (i.hasNext()) {
             String ky = i.next();
             if (ky.equals(section)) {
                 return true;
             }
        }
        return false;
    }
    
    
    @Override
    public final String getName() {
        return iName;
    }
    
    
    @Override
    public final void setName(String name) throws SPreferencesException {
        acquireLock();
        try {
            try {
                flush();
            } catch (SPreferencesException e) {}

            if (!notifyListenersBefore(SPreferencesEvent.NAME_CHANGE, iName, name)) {
                String oName = iName;
                iName = name;
                notifyListenersAfter(SPreferencesEvent.NAME_CHANGE, oName, name);
            } else {
                throw new SPreferencesException(ABORTED+"during name change");
            }
        } finally {
            releaseLock();            
        }
    }
    
    
    public boolean isUser() {
        return iUser;
    }
    
    
    public void setUser(boolean user) {
        iUser=user;
    }
    
        
    @Override
    public final String getDefaultSection() { 
        if (iDefaultSection==null || iDefaultSection.equals("")) {
            try {
                setDefaultSection("Default");
            } catch (SPreferencesException e) {
                
            }
        }
        return iDefaultSection;  
    }
    
    
    @Override
    public final void setDefaultSection(String defaultSection) throws SPreferencesException {
        acquireLock();
        try {
            if (!notifyListenersBefore(SPreferencesEvent.SECTION_CHANGE, iDefaultSection, defaultSection)) {
                String oSection = iDefaultSection;
                iDefaultSection = defaultSection;
                notifyListenersAfter(SPreferencesEvent.SECTION_CHANGE, oSection, defaultSection);
            } else {
                throw new SPreferencesException(ABORTED+"during section change");
            }
        } finally {
            releaseLock();            
        }
    }
    
    

    public long getLastModified() {
        return iLastModified;
    }
    
    
    public void setLastModified(long lastModified) {
        iLastModified=lastModified;
    } 
    
 
    /**
     * Holds listeners as class and instance pairs in one flat array; notifyListeners walks it from
     * the most recently added.
     */
    private EventListenerList listenerList = new EventListenerList();
    
    public void addListener(SPreferencesListener l) {
        listenerList.add(SPreferencesListener.class, l);
    }
    
    
    public void removeListener(SPreferencesListener l) {
        listenerList.remove(SPreferencesListener.class, l);
    }
  
    
    /**
     * Builds one event and hands it to each SPreferencesListener newest first, stepping through
     * the flat array two slots at a time from length-2 down. After each dispatch it reads the
     * abort flag and returns true at the first abort, so older listeners never see that event; an
     * exception from dispatchEvent propagates and ends the operation as well. With no listeners or
     * no abort it returns false.
     */
    private final boolean notifyListeners(int action, int mode, String oldV, String newV) throws SPreferencesException {
        boolean rc = false;
        SPreferencesEvent evt = new SPreferencesEvent(this, action, mode, oldV, newV);
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==SPreferencesListener.class) {
                ((SPreferencesListener)listeners[i+1]).dispatchEvent(evt);
                rc = evt.isAbort();
                if (rc) {
                    return rc;
                }
            }
        }
        return rc;
    }
    
    private final boolean notifyListenersBefore(int action, String oldV, String newV) throws SPreferencesException {
        return notifyListeners(action, SPreferencesEvent.ABOUT_TO, oldV, newV); 
    }
    
    private final boolean notifyListenersAfter(int action, String oldV, String newV) throws SPreferencesException {
        return notifyListeners(action, SPreferencesEvent.DONE, oldV, newV);
    }
        
    /**
     * Instances waiting for a flush, shared by the flusher, the shutdown hook and setDirty
     * callers. It is a sorted set without comparator, so each element must be Comparable, and
     * queuing one instance twice leaves a single entry.
     */
    private static ConcurrentSkipListSet<SAbstractPreferences> gPreferences;
    private static Thread                                      gFlusherThread; 
    private static Thread                                      gShutdownThread;
    /**
     * Set by the shutdown hook; it ends the flusher loop and makes addToFlush and checkFlush flush
     * immediately. Volatile so the flusher thread sees the change.
     */
    private static volatile boolean                            gShutdownInProgress;
    
    public static Thread getFlusherThread() {
        return gFlusherThread;
    }
    
    public static Thread getShutdownThread() {
        return gShutdownThread;
    }
    
    /**
     * Registers the shutdown thread without starting it, since the JVM starts registered hooks at
     * exit, and starts the flusher as a daemon so it never keeps the JVM alive. Each call
     * registers another hook and starts another flusher, replacing the references the getters
     * return.
     */
    protected static void initializeThreads() {
        gShutdownInProgress = false;
        Thread t = new Thread("SPreferences.shutdownHook") {
            @Override
            public void run() {shutdownHook();}
        };
        Runtime.getRuntime().addShutdownHook(t);
        gShutdownThread = t;
        t=new Thread("SPreferences.flusherDaemon") {
            @Override
            public void run() {flushHook();}
        };
         t.setDaemon(true);
        t.start();
        gFlusherThread = t;
    }
    
    /**
     * Asks the flusher to stop and waits up to 10 seconds for it, then drains the set itself.
     * pollFirst removes each instance before checkFlush, which flushes it regardless of timing
     * because the flag is set; an instance still dirty afterwards is flushed again directly by
     * addToFlush rather than queued. The size is re-read after each instance, so the loop ends
     * only once the set is empty.
     */
    private static final void shutdownHook() {
        if (gFlusherThread!=null) {
            if (gFlusherThread.isAlive()) {
                try {
                    gShutdownInProgress=true;
                    gFlusherThread.join(10000);
                } catch (InterruptedException e) {}
            }
        }
        gShutdownInProgress=true;
        int sz = gPreferences.size();
        while (sz>0) {
            SAbstractPreferences p = gPreferences.pollFirst();
            checkFlush(p);
            sz = gPreferences.size();
        }
    }
    
    /**
     * Checks every 10 ms and looks only at the first instance in the set's order; while that one
     * is not yet due, the instances behind it wait too. An interrupt only cuts one sleep short.
     */
    private static final void flushHook() {
        while (!gShutdownInProgress) {
            if (!gShutdownInProgress) {
                if (!gPreferences.isEmpty()) {
                    SAbstractPreferences p = gPreferences.first();
                    checkFlush(p);
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
    }
    
    static final  String ERRMSG_UNABLE_TO_FLUSH = "SAbstractPreferences.class: Unable to flush ini files in thread ";
    static final  String ERRMSG_LAST_EXCEPTION = "SAbstractPreferences.class: Last Exception:";

    /**
     * Called from setDirty with the shared lock held, and from checkFlush. Outside shutdown it
     * stamps the dirty time and count and queues the instance; during shutdown it flushes on the
     * calling thread and only prints a failure to standard error.
     */
    private static void addToFlush(SAbstractPreferences p) {
        if (gShutdownInProgress) {
            try {
                p.flush();
            } catch (SPreferencesException e) {
                System.err.println(ERRMSG_UNABLE_TO_FLUSH+Thread.currentThread().getName());
                System.err.println(p.toString());
                System.err.println(ERRMSG_LAST_EXCEPTION);
                e.printStackTrace();
            }
        } else {
            p.iLastDirtyTime = Calendar.getInstance().getTimeInMillis();
            p.iDirtyCount++;
            gPreferences.add(p);
        }
    }
    
    /**
     * A queued instance is due once more than 50 ms have passed since its last dirtying or it has
     * been queued more than 1000 times since its last clean flush.
     */
    static final int MAX_DIRTY_MILLISECONDS = 50;
    static final int MAX_DIRTY_COUNT        = 1000;

    /**
     * Example: an instance dirtied at 1000 ms and checked at 1040 ms waits, as 40 is not over 50;
     * checked at 1051 ms it is removed and flushed. Because each setDirty resets the time, a store
     * written every few milliseconds is flushed only when its count passes 1000. A flush that
     * leaves it dirty queues it again, otherwise its count returns to 0; a failed flush is printed
     * and the instance stays out of the set until it is dirtied again.
     */
    private static void checkFlush(SAbstractPreferences p) {
        long n = Calendar.getInstance().getTimeInMillis();
        if (((n-p.iLastDirtyTime)>MAX_DIRTY_MILLISECONDS) ||
            (p.iDirtyCount>MAX_DIRTY_COUNT) ||
            gShutdownInProgress) {
            try {
                
                gPreferences.remove(p);
                p.flush();
                if (p.isDirty()) {
                    addToFlush(p);
                } else {
                    p.iDirtyCount=0;
                }
            } catch (SPreferencesException e) {
                System.err.println(ERRMSG_UNABLE_TO_FLUSH+Thread.currentThread().getName());
                System.err.println(p.toString());
                System.err.println(ERRMSG_LAST_EXCEPTION);
                e.printStackTrace();
            } 
        }
    }

    
    static {
        // Runs once when the class loads, before any instance exists: starts the flusher,
        // registers the hook and creates the shared set.
        initializeThreads();
        gPreferences = new ConcurrentSkipListSet<SAbstractPreferences>();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
  
    
    @Override
    public boolean getBoolean(String key, String section) throws SPreferencesException {
        String val = get(key, section);
        if (val!=null) {
            val=val.toUpperCase();
            return (val.equals("TRUE") ||
                    val.equals("YES") ||
                    val.equals("Y") ||
                    val.equals("1"));
        } else {
            return false;
        }
    }
    
    
    @Override
    public boolean getBoolean(String key) throws SPreferencesException {
        return getBoolean(key, getDefaultSection());
    }
    
    
    @Override
    public Dimension getDimension(String key, String section) throws SPreferencesException {
        // A missing key throws SPreferencesException from get; text that is no pair throws
        // NumberFormatException from parsePair.
        return getPair(key, section).asDimension();
    }
    
    
    @Override
    public Dimension getDimension(String key) throws SPreferencesException {
        return getDimension(key, getDefaultSection());
    }
    
    
    @Override
    public double getDouble(String key, String section) throws SPreferencesException {
        // A missing value gives 0. Unparseable text throws NumberFormatException, which
        // tryGetDouble catches as well and answers with the default.
        double rc=0;
        String val = get(key, section);
        if (val!=null) {
            rc = Double.parseDouble(val);
        }
        return rc;
    }
    
    @Override
    public double getDouble(String key) throws SPreferencesException {
        return getDouble(key, getDefaultSection());
    }
    
    @Override 
    public float getFloat(String key, String section) throws SPreferencesException {
        float rc=0;
        String val = get(key, section);
        if (val!=null) {
            rc = Float.parseFloat(val);
        }
        return rc;
    }
    
    
    @Override
    public float getFloat(String key) throws SPreferencesException {
        return getFloat(key, getDefaultSection());
    }
    
    
    @Override
    public int getInt(String key, String section) throws SPreferencesException {
        int rc=0;
        String val = get(key, section);
        if (val!=null) {
            rc = Integer.parseInt(val);
        }
        return rc;
    }
    
    
    @Override
    public int getInt(String key) throws SPreferencesException {
        return getInt(key, getDefaultSection());
    }
    
    
    @Override
    public SPair getPair(String key, String section) throws SPreferencesException {
        SPair rc = null;
        String val = get(key, section);
        if (val!=null) {
            rc = SPair.parsePair(val);
        }
        return rc;
    }
    
    @Override
    public SPair getPair(String key) throws SPreferencesException {
        return getPair(key, getDefaultSection());
    }
    
    @Override
    public Point getPoint(String key, String section) throws SPreferencesException {
        return getPair(key, section).asPoint();
    }
    
    @Override
    public Point getPoint(String key) throws SPreferencesException {
        return getPoint(key, getDefaultSection());
    }
    
    @Override
    public Rectangle getRectangle(String key, String section) throws SPreferencesException {
        String val = get(key, section);
        if (    (val==null) ||
                (val.indexOf("SRectangle[") <0) ||
                (val.indexOf("SPair[")      <0) ||
                (val.lastIndexOf("SPair[")  == val.indexOf("SPair[")) ) {
            throw new SPreferencesException("Malformed rectangle string");
        }
        String s1 = val.substring(val.indexOf("SPair["),val.indexOf(";SPair["));
        String s2 = val.substring(val.indexOf(";SPair[")+1);
        if (s2.indexOf("]]")>=0) {
            s2 = s2.substring(0,s2.length()-1);
        }
        return new Rectangle(SPair.parsePair(s1).asPoint(),SPair.parsePair(s2).asDimension());
    }
    
    @Override
    public Rectangle getRectangle(String key) throws SPreferencesException {
        return getRectangle(key, getDefaultSection());
    }
    
    
    @Override
    public boolean tryGetBoolean(String key, boolean defval, String section) {
        try {
            return getBoolean(key, section);
        } catch (SPreferencesException e) {
            return defval;
        }
    }
    
    
    @Override
    public boolean tryGetBoolean(String key, boolean defval) {
        return tryGetBoolean(key, defval,getDefaultSection());
    }
    
    
    @Override
    public Dimension tryGetDimension(String key,  Dimension defval,  String section) {
        try {
            return getDimension(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public Dimension tryGetDimension(String key,  Dimension defval) {
        return tryGetDimension(key, defval, getDefaultSection());
    }
    
    
    @Override
    public double tryGetDouble(String key, double defval, String section) {
        try {
            return getDouble(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public double tryGetDouble(String key, double defval) {
        return tryGetDouble(key, defval, getDefaultSection());
    }
    
    
    @Override
    public float tryGetFloat(String key, float defval, String section) {
        try {
            return getFloat(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public float tryGetFloat(String key, float defval) {
        return tryGetFloat(key, defval, getDefaultSection());
    }
    
    
    @Override
    public int tryGetInt(String key, int defval, String section) {
        try {
            return getInt(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public int tryGetInt(String key, int defval) {
        return tryGetInt(key, defval, getDefaultSection());
    }
    
    
    @Override
    public SPair tryGetPair(String key, SPair defval, String section) {
        try {
            return getPair(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public SPair tryGetPair(String key, SPair defval) {
        return tryGetPair(key, defval, getDefaultSection());
    }
   
    
    @Override
    public Point tryGetPoint(String key, Point defval,String section) {
        try {
            return getPoint(key, section);
        } catch (SPreferencesException | NumberFormatException e) {
            return defval;
        }
    }
    
    
    @Override
    public Point tryGetPoint(String key, Point defval) {
        return tryGetPoint(key, defval, getDefaultSection());
    }
    
    
    @Override
    public Rectangle tryGetRectangle(String key, Rectangle defval, String section) {
        try {
            return getRectangle(key, section);
        } catch (SPreferencesException e) {
            return defval;
        }
    }
    
    
    @Override
    public Rectangle tryGetRectangle(String key, Rectangle defval) {
        return tryGetRectangle(key, defval, getDefaultSection());
    }
}
