package prefs;

import io.SFile;
import io.SFileLock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.AbstractMap;
import java.util.Date;
import java.util.Iterator;

/**
 * Class te get preferences out of an .INI file.
 */
public class SFileBasedPreferences extends SAbstractTreeMapPreferences  {

	static final String TMPEXTENSION = ".$ini$";
	static final String DEFAULT_PREFERENCES_FILENAME = "StF Applications.ini";
	private String iFileName = null;
	private SFile iFile = null; // so we can lock it later on...
	static final String LOCATION_MARKER = "SFileBasedPreferences.location=";
/*-------------------------------------------------------------------------+
 |	Locking routines.														|
 +-------------------------------------------------------------------------*/
	protected void setLockAndRefill() throws SPreferencesException {
		// Only the first change after a load or flush takes the exclusive lock, and dirty is set
		// first so that nested calls skip this block. The flusher and shutdown threads are allowed
		// on the lock so they can write the file later. Content is then reread until the disk
		// timestamp matches, so the change applies to the latest file.
		if (!isDirty()) {
			setDirty();
			iFile.exclusiveLock();
			SFileLock lock = iFile.getLock();
			lock.addAllowedThread(getFlusherThread());
			lock.addAllowedThread(getShutdownThread());
			setDirty();
			while (isFileChanged(iFileName)) checkRefill();
		}
	}
	/**
	 * Implementation of the Listeners interface.
	 * 
	 * @see prefs.SAbstractPreferences#keyAboutToChange(prefs.SPreferencesEvent)
	 * @param evt
	 */
	@Override
	void keyAboutToChange(SPreferencesEvent evt) throws SPreferencesException {
		setLockAndRefill();
		super.keyAboutToChange(evt);
	}
	/**
	 * Implementation of the Listeners interface.
	 * 
	 * @see prefs.SAbstractPreferences#keyAboutToDelete(prefs.SPreferencesEvent)
	 * @param evt
	 */
	@Override
	void keyAboutToDelete(SPreferencesEvent evt) throws SPreferencesException {
		setLockAndRefill();
		super.keyAboutToDelete(evt);
	}
	/**
	 * Implementation of the Listeners interface. A section is deleted from the current file
	 * content, under the lock, as a key is.
	 * 
	 * @see prefs.SAbstractTreeMapPreferences#sectionAboutToDelete(prefs.SPreferencesEvent)
	 * @param evt
	 */
	@Override
	void sectionAboutToDelete(SPreferencesEvent evt) throws SPreferencesException {
		setLockAndRefill();
	}
	/**
	 * Checks to see if the file has been modified since this instanciation of the file.
	 * 
	 * @param fileName
	 * @return true if the file exists and its modification time differs from the stored one
	 */
	private final boolean isFileChanged(String fileName) { 
		try {
			File file = new File(fileName);
			// A missing file, or any error while reading its timestamp, counts as unchanged.
			if (!file.exists()) {return false;}
			if (file.lastModified()==getLastModified()) {return false;}
		} catch (Exception ignored) {
			return false;
		}
		return true;
	}
	private String iLocationSpecified = ""; // we may have a override of the name somewhere
	boolean iUseFlatStructure;
	/**
	 * Fill a AbstractPrefernces with the contents of a file.
	 * this is in a separate routine so we can override the location of the
	 * filename with one from a real file or so...
	 * 
	 * @param br
	 * @param fileName
	 */
	private final void fillFromBufferedReader(BufferedReader br,String fileName) throws SPreferencesException {
		iUseFlatStructure = false; // default is sectioned entries...
		String line;
		int lineCount = 0;
		String section = "";
		try {
			while ((line=br.readLine())!=null) {
				if (line.indexOf(LOCATION_MARKER)==0) {
					// there is a special string to tell us to read the file from another location...
					String location = line.substring(LOCATION_MARKER.length());
					// A location that differs from this file redirects reading: the reader is
					// closed and setName switches to that file, so this content stays unread. An
					// empty or identical location is only remembered, so that flushToFile writes
					// it back out.
					if ((location.length()>0) && (!location.equals(fileName))) {
						// we have a copy, so read that copy instead... Nothing read here is to be
						// written back, so the rename flushes nothing into this file.
						br.close();
						setDirty(false);
						setName(location);
						return; // and we're done here...
					} else {
						iLocationSpecified=location;
						// The marker line is not counted; the line after it takes its place.
						if ((line=br.readLine())==null) break; // yes this is ugly. but i didn't want to count the special line.
					}
				} // wasn't our marker...
				lineCount++; // count the line
				if ((line.length()!=0) && (line.indexOf("//") != 0)) {
					// lineCount<5 limits the marker to the first four counted lines, with empty
					// and // lines included in the count.
					if ((lineCount<5) && (!iUseFlatStructure) && line.compareTo(FLATMARKER)==0) {
						iUseFlatStructure = true;
						/*
						 * Okay, we say to flatten the structure.
						 */
					} else if (iUseFlatStructure) {
						/*
						 * We have a flat structure, so we don't have sections, just make them up.
						 */
						if (line.indexOf("=")>0) {
							int i = line.indexOf(".");
							// A doubled dot is an escaped dot inside a name, so the search skips
							// each ".." and stops at the first single dot. Example: "a..b.c..d=1"
							// yields section "a.b", key "c.d" and value "1".
							while ((i>0) && (i==line.indexOf("..",i))) {i=line.indexOf(".",i+2); } // oops, the name contains a dot
							if (i>0) {
								section = line.substring(0,i).replace("..",".");
								String key = line.substring(i+1);
								if (key.indexOf("=")>0) {
									String val = key.substring(key.indexOf("=")+1);
									key = key.substring(0,key.indexOf("=")).replace("..",".");
									if (section.length()>0) {
										internalPut(key,val,section,false);
									}
								}
							}
						}
					} else if (line.indexOf("[")==0) {
						// Everything between the first and last character is taken as the section
						// name. Keys that appear before any section header are dropped.
						section = line.substring(1,line.length()-1);
						if (section.length()>0) {getSectionHashTable(section,false);} // create it
					} else if (line.indexOf("=")>0) {
						/* we're normal... */
						String val = line.substring(line.indexOf("=")+1);
						// The line is split at the first '=', so values may contain '='. A line
						// starting with '=' is ignored.
						String key = line.substring(0,line.indexOf("=")); 
						if (section.length()>0) {
							internalPut(key,val,section,false);
						}
					}
				}
			}
			setDirty(false);
		} catch (IOException e) {/* do nothing */}
	}
	/**
	 * Reads the preferences from the given file.
	 * 
	 * @param fileName
	 */
	private final synchronized void fillFromFile(String fileName) throws SPreferencesException {
		// Synchronized with flushToFile: the flusher thread may write the file while the thread
		// that owns its lock reads it again.

		iFile.sharedLock();
		try {
			// Content is cleared before reading, so a missing file yields empty preferences.
			if (iContent!=null) {iContent.clear();}
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			fillFromBufferedReader(br,fileName);
			br.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			iFile.releaseLock();
			// This runs even when reading fails, so the stored time matches the disk and
			// checkRefill does not retry on every request. After a redirect the new file is
			// still to be read.
			if (fileName.equals(iFileName)) setLastModified(new File(fileName).lastModified());  /* renew the lastModified time...*/
		}
	}
	/**
	 * The routine that actually does the refill
	 */
	private final void checkRefill() throws SPreferencesException {
		// Repeats after a location marker switched the file, so the new file is read at once.
		while (isFileChanged(iFileName)) {fillFromFile(iFileName);}
	}
	/**
	 * Refills the content from the file if it has changed.
	 */
	@Override
	protected final void keyAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {
		checkRefill();
	}
	/**
	 * Flushes the content before the name changes.
	 */
	@Override
	protected final void nameAboutToChange(SPreferencesEvent evt) throws SPreferencesException {
		// Pending changes are written to the current file before the name changes.
		flush();
	}
	/**
	 * Refills the content from the file if it has changed.
	 */
	@Override
	protected final void keyListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {
		checkRefill();
	}
	/**
	 * Refills the content from the file if it has changed.
	 */
	@Override
	protected final void sectionListAboutToRequest(SPreferencesEvent evt) throws SPreferencesException {
		checkRefill();
	}
	/**
	 * Switches to the file for the new name after the name changed.
	 * @throws SPreferencesException 
	 */
	@Override
	protected final void nameChanged(SPreferencesEvent evt) throws SPreferencesException {
		// Content is dropped and the file for the new name, resolved as tryToGetPreferences does,
		// is taken; the cleared time makes the next request load it.
		if (iContent != null) { iContent.clear(); iContent = null;}
		setFileName(getPreferredName(getName(),isUser()));
		setLastModified(0);
	}

	static final String FLATMARKER = "SFileBasedPreferences.class.useFlatStructure=true";
	/**
	 * Writes one section to the writer.
	 * @param section
	 * @param map
	 * @param pw
	 */
	protected final void writeSection(String section,AbstractMap<String,String> map,PrintWriter pw) {
		if (map!=null) {
			Iterator<String> keys = map.keySet().iterator();
			String outSec;
			if (iUseFlatStructure)
				outSec = section.replace(".","..");
			else 
				outSec = "[" + section + "]";
			// Sections without keys are not written, so an empty section is lost on the next
			// write.
			if (keys.hasNext()) {
				if (!iUseFlatStructure) {pw.println(outSec);} // only if not using flatstructure
				String key,val;
				while (keys.hasNext()) {
					key = keys.next();
					val = map.get(key);
					if (!iUseFlatStructure) {
						pw.println(key + "=" + val);
					} else {
						/* the key=val is in the section, so change the dots...*/
						pw.println(outSec + "." + key.replace(".","..") + "=" + val);
					}
				}
				if (!iUseFlatStructure) {pw.println(); } // blank link between sections
			}
		}
	}
	/**
	 * run through the values and flush 'em all
	 * @param fileName
	 * @throws SPreferencesException
	 */
	protected final synchronized void flushToFile(String fileName) throws SPreferencesException {
		// A timestamp that differs from the last read means someone else changed the file. Writing
		// now would overwrite those changes, so the flush fails instead.
		if (isFileChanged(fileName)) {
			throw new SPreferencesException("Out of sync in thread \"" + Thread.currentThread().getName() + "\":" + fileName);
		}
		try {
			iFile.exclusiveLock();
			SFileLock lock = iFile.getLock();
			if (lock.isOwnerThread()) {
				lock.addAllowedThread(getFlusherThread());
				lock.addAllowedThread(getShutdownThread());
			}
			Date date = new Date();
			date.setTime(getLastModified());
			// first write the stuff to a tempfile...
			FileWriter fileWriter = new FileWriter(fileName + TMPEXTENSION);
			PrintWriter writer = new PrintWriter(fileWriter);
			writer.println("// File:" + fileName);
			writer.println("// Written by SFileBasedPreferences.class");
			// The header date is the last modification time that was read, not the time of
			// writing. Header lines start with "//", so the reader skips them.
			writer.println("// " + date.toString());
			if (iLocationSpecified != null && iLocationSpecified.length()>0) {
				// there was a location specified, push it back out.
				writer.println(LOCATION_MARKER + iLocationSpecified);
			}
			// The reader honours FLATMARKER only among the first four counted lines. The three
			// header lines are lines 1 to 3 and the location line is not counted, so the marker
			// lands on line 4. One more header line would push it to line 5, and the file would be
			// read back as sectioned.
			if (iUseFlatStructure) {writer.println(FLATMARKER); }
			writer.println();
			Iterator<String> sections = sectionList().iterator();
			while (sections.hasNext()) {
				String section = sections.next();
				writeSection(section,getSectionHashTable(section,false),writer); /* false clause means: don't create the sections*/
			}
			/*
			 * Close the file, we will be copying it over the original using a channel...
			 */
			fileWriter.close();
			writer.close();
			// The new text goes to the temporary file first and is then copied into the existing
			// file. truncate drops any tail left over from a longer old version.
			FileChannel inChannel = new FileInputStream(fileName + TMPEXTENSION).getChannel();
			FileChannel outChannel = new FileOutputStream(fileName).getChannel();
			outChannel.position(0);
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			outChannel.truncate(inChannel.size());
			inChannel.close();
			outChannel.close();
			new File(fileName + TMPEXTENSION).delete();
			iFile.releaseLock();
			setLastModified(new File(fileName).lastModified()); /* renew the lastModified time...*/
			setDirty(false);
		} catch (IOException e) {
			if (iFile != null) {iFile.releaseLock();}
			throw new SPreferencesException("Unable to write " + fileName, e);
		} catch(Exception e) {
			if (iFile != null) {iFile.releaseLock();}
			throw new SPreferencesException("Unable to write " + fileName, e);
		} finally {
			iFile.releaseLock();
		}
	}
	/**
	 * @return the name of the file the preferences are stored in.
	 */
	public String getFileName() {
		return iFileName;
	}
	/**
	 * Releases the lock on the current file and switches to the given file.
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		// The lock belongs to the old file, so it is released before switching.
		if (iFile != null) iFile.releaseLock();
		iFileName = fileName;
		iFile = new SFile(fileName);
	}
	/**
	 * @see prefs.SAbstractPreferences#doFlush()
	 * @throws SPreferencesException 
	 */
	@Override
	void doFlush() throws SPreferencesException {
		flushToFile(getFileName());
	}
	/**
	 * Scintillating in its simplicity. It does not assume that the record is there...
	 * 
	 * @param key
	 * @param section
	 * @return the stored value
	 */
	@Override
	public final String doGet(String key,String section) throws SPreferencesException {
		String rc = null;
		// A missing section is not created; a missing section and a missing key both throw.
		AbstractMap<String, String> sec = getSectionHashTable(section,false,false);
		if (sec!=null) rc = sec.get(key);
		if (rc==null) {
			throw new SPreferencesException("Key not found:" + key);
		}
		return rc;
	}
	/**
	 * Scintillating in its simplicity. SHOULD check if the key exists before doing the insert.
	 * 
	 * @param key
	 * @param value
	 * @param section
	 */
	@Override
	public final void doPut(String key,String value,String section) throws SPreferencesException {
		// true creates the section if it is absent.
		AbstractMap<String, String> sec = getSectionHashTable(section,true);
		if (sec!=null) {
			sec.put(key,value);
			setDirty(true);
		} else {
			throw new SPreferencesException("Unable to set value for key " + key);
		}
	}
	/**
	 * Removes a key from a section.
	 * 
	 * @param key
	 * @param section
	 */
	@Override
	public void doDelKey(String key,String section) throws SPreferencesException {
		AbstractMap<String, String> sec = getSectionHashTable(section,false);
		if (sec!=null) {
			// An unknown key changes nothing, while an unknown section throws.
			if (sec.remove(key)!=null) {setDirty(true);}
		} else {
			throw new SPreferencesException("Unable to delete key " + key);
		}		
	}
	/**
	 * Removes an entire section.
	 * 
	 * @param section
	 */
	@Override
	public void doDelSection(String section) throws SPreferencesException {
		AbstractMap<String, String> sec = getSectionHashTable(section,false);
		if (sec!=null) {
			// Dirty is set only when iContent actually held the section.
			if (iContent.remove(section) != null) 
				setDirty(true);
		} else {
			throw new SPreferencesException("Unable to delete section " + section);
		}		
	}
	/* for statics */
	private static String gFSep = System.getProperty("file.separator");
	/**
	 * Check to see if the directory can be written to, by trying to create it.
	 * 
	 * @param dirName The directory to check, will create it if necessary.
	 * @return True if the application can write to the preferred location
	 */
	private static final boolean checkDirectory(String dirName) {
		boolean rc = false;
		File file = new File(dirName);
		file.mkdirs();
		if (file.canWrite()) rc = true;
		return rc;
	}
	/**
	 * Gets a preferred name for a preferred location.
	 * 
	 * @param name The filename to store the preference in.
	 * @param user Are these user preferences or system preferences?
	 * @return The exact location of pathname to store the preferences in.
	 */
	private static final String getPreferredName(String name,boolean user) {
		// Names that already carry a path are used as given.
		if (SFile.hasPath(name)) return name; // if full, then use it.
		/*
		 * We pick the location from the environment variables,
		 * falling back to the user home or the home drive and path.
		 */
		String loc = "";
		try { // as app users can have a wrong security manager
			if (user) {
				loc = System.getenv("APPDATA");
				if (loc==null || loc.length() == 0) {loc = System.getProperty("user.home");}
			} else {
				loc = System.getenv("ALLUSERSPROFILE"); // not preferred but accepted
				// Without these variables the location stays empty, and the name alone is used.
				if (loc==null || loc.length() == 0) {loc = (System.getenv("HOMEPATH") == null) ? "" : System.getenv("HOMEDRIVE") + System.getenv("HOMEPATH");}
			}
			// Append the "StF" string.
			if (loc != null && loc.length()>0) {
				// A separator is added only when loc does not already end with one. Example: loc
				// D:\data becomes D:\data\StF, and the final result is D:\data\StF\StF
				// Applications.ini.
				if (loc.lastIndexOf(gFSep) != loc.length()-1) {loc += gFSep;}
				loc += "StF";
			}
		} catch (SecurityException e) {} // we can just use the default
		/* first we check if we can read/write to this file/dir*/
		if (loc.length()>0 && !checkDirectory(loc)) {
			return null;
		}
		if (loc.length()>0) {
			loc += gFSep + name;
		} else {
			loc = name;
		}
		return loc;
	}
	/**
	 * Return a preferences object from a INI File
	 * 
	 * @param name
	 * @param userpref
	 * @return the preferences object
	 */
	public static SPreferences tryToGetPreferences(String name,boolean userpref) {
		// Null or empty names fall back to DEFAULT_PREFERENCES_FILENAME.
		if ((name==null) || (name.length()==0)) {
			name = DEFAULT_PREFERENCES_FILENAME;
		}
		String fName = getPreferredName(name,userpref);
		SFileBasedPreferences p = null;
		try {
			p = new SFileBasedPreferences();
			// setUser runs before setName, and the listener is added before setName so that name
			// events reach this instance. setFileName comes last with the resolved path, which
			// getFileName returns, while the name passed in stays the name.
			p.setUser(userpref); // this will allow the filename to be furhter specified, as setName can overrule this one.
			p.addListener(p);
			p.setName(name); // we set the name to the original name. (Note: getFileName is the good name...)
			p.setFileName(fName);
		} catch(SPreferencesException e) {
		}
		return p;
	}
	/**
	 * Instances are created only through tryToGetPreferences.
	 */
	private SFileBasedPreferences() {}
}
