/*
 * Adds to File a path-separator check, a whole-file copy that carries over the source's
 * modification time, and a counted lock shared with other processes. The lock methods fetch this
 * file's SFileLock through getLock and then take a shared or exclusive lock on it. An IOException
 * is printed, and the lock object is still returned, so callers should check isLocked. Releasing
 * lowers the count, and at zero the registry entry is dropped and iLock is cleared.
 */
package io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.channels.FileChannel;

public class SFile extends File {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until getLock first runs, and is reset to null once the lock count reaches zero.
	 */
	private SFileLock iLock=null;
	
	public SFile(File parent, String child) {
		super(parent, child);
		
		
	}

	public SFile(String parent, String child) {
		super(parent, child);
		
	}

	public SFile(String pathname) {
		super(pathname);
		
	}

	public SFile(URI uri) {
		super(uri);
		
	}

	public boolean hasPath()  {
		return hasPath(this);
	}        
	public static boolean hasPath(String fileName)  {
		return hasPath(new File(fileName));
	}
	public static boolean hasPath(File file)  {
        // Looks only at the path text as given: "dir/a.txt" on Unix gives true, and "a.txt" gives
        // false.
        return file.getPath().contains(File.separator);
    }         
	
	
	public SFileLock sharedLock() {
		// Zero to Long.MAX_VALUE stands for the whole file. These values are only written into the
		// lock file's text.
		return sharedLock(0,Long.MAX_VALUE);	
	}	
	public SFileLock sharedLock(long pos, long size) {
		
		SFileLock lck = null;
		try {
			lck = getLock();
			lck.sharedLock(pos,size);			
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return lck;
	}
	public SFileLock exclusiveLock() {
		return exclusiveLock(0,Long.MAX_VALUE);	
	}	
	public SFileLock exclusiveLock(long pos, long size) {
		SFileLock lck = null;
		try {
			lck = getLock();
			lck.exclusiveLock(pos,size);			
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return lck;
	}

	public void releaseLock(){
		releaseLock(getLock());
	}
	public synchronized void releaseLock(SFileLock lck)  {
		getLock().releaseLock();
		if (!getLock().isLocked()) {
			SFileLock.releaseLock(iLock);
			iLock=null;
		}
	}
	public boolean isLocked(){
		return getLock().isLocked();
	}
	
	public static final void copy(String srcName, String dstName) throws FileNotFoundException, IOException {
		 // Copies sCh.size() bytes taken at call time. The modification time is set only after
		 // both channels are closed, which happens on an error too.
		 try (FileChannel sCh = (new FileInputStream(srcName)).getChannel();
		      FileChannel dCh =(new FileOutputStream(dstName)).getChannel()) {
		 	dCh.transferFrom(sCh, 0, sCh.size()); 
		 }
		 File sf = new File(srcName);
		 File df = new File(dstName);
		 df.setLastModified(sf.lastModified());
	 }
	public final void copyTo(String dstName) throws FileNotFoundException, IOException {
		copy(getAbsolutePath(),dstName);
	}
	public final void copyFrom(String srcName) throws FileNotFoundException, IOException {
		copy(srcName,getAbsolutePath());	
	}	
	/**
	 * Keyed by absolute path, so two SFile objects for the same file can share one registry entry.
	 */
	public SFileLock getLock() {
		if (iLock==null) {
			iLock=SFileLock.getNewFileLock(getAbsolutePath());
		}
		return iLock;
	}
}
