package io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A counted lock on a file. It is held by creating "<name>.lock" beside the file and taking a
 * FileLock on it. gLocks orders entries by file name, so it holds at most one entry per name.
 */
public class SFileLock implements Comparable
{
	/**
	 * Fair lock that guards lookup-then-insert on gLocks, so two threads cannot both register a
	 * name.
	 */
	private static ReentrantLock gAccessLock=new ReentrantLock(true);
	
	private String iFileName = "";
	private Thread iOwnerThread = null;
	private int iLockCount = 0;
	
	static final String LOCKEXT=".lock";
	static final int ACQUIRE_LOCKFILE=1;
	static final int ACQUIRE_FILELOCK=2;
	static final int ACQUIRE_ALL=3;

	static ConcurrentSkipListSet<SFileLock> gLocks = new ConcurrentSkipListSet<SFileLock>();
	static Thread gShutdownThread=null;
	
	/**
	 * An existing entry is returned only to threads added with addAllowedThread; the constructor
	 * does not add its creator. A new instance whose name is already in gLocks is not stored,
	 * because the set compares by name, but it is still returned.
	 */
	public static SFileLock getNewFileLock(String fileName) {	
		try {
		/* try-finally is used to assure that semaphore is always released. 	*/
		gAccessLock.lock();
			SFileLock lck = findFileLock(fileName);
			if (lck==null) { 
				lck = new SFileLock(); 
				lck.setFileName(fileName);   
				gLocks.add(lck);
			}
			return lck;
		}
		finally { gAccessLock.unlock(); }
	}
	public static void releaseLock(SFileLock lck) {
		if (lck!=null) {
		   	// release lock 
			try {
				gAccessLock.lock();
				gLocks.remove(lck);
			} 
			finally { gAccessLock.unlock(); }
		}
	}
	/**
	 * Each lock's count is drained to zero, which deletes its lock file, before it is
	 * unregistered. If another thread empties the set between isEmpty and first, the
	 * NoSuchElementException is ignored and isEmpty is tested again.
	 */
	static void removeAll() {
		while (!gLocks.isEmpty())  {
			/* first release all */
			try {
				SFileLock lck = gLocks.first();		
				while (lck.isLocked()) {
					lck.releaseLock();
				}
				releaseLock(lck);	
			}
			catch (NoSuchElementException e) {}
		}
	}
	
	public static SFileLock findFileLock(String fileName) {		
		try {
			gAccessLock.lock();
			{
				Thread t = Thread.currentThread();
				Iterator<SFileLock> i = gLocks.iterator();
				while (i.hasNext()) {
					SFileLock lck = i.next();
					if (lck.getFileName().equals(fileName)) {
						if (lck.isThreadAllowed(t)){
							return lck;
						}
					}
				}
				return null;				
			}
		}
		finally { gAccessLock.unlock(); }
		
	}
	
	private SFileLock() {		
		setOwnerThread(Thread.currentThread());
	}

	private static String getLockFileName(String fileName) {
		return fileName+LOCKEXT;
	}
	private String getLockFileName() {
		return getLockFileName(getFileName());
	}
	/**
	 * Polls createNewFile until it succeeds. The timeout runs down only while the lock file's
	 * modification time stays the same; a touch resets it. Once the timeout is used up, the file
	 * is treated as stale, deleted, and retried at once. Example: timeout 15000 and sleep 70 give
	 * 215 polls, about 15 s. More than 50000 IOExceptions give up and return false.
	 */
	private static boolean tryToCreateFile(String fileName, long timeout) {
		File f = new File(fileName);
		// The cast gives a sleep of 50 to 99 ms. The random part spreads out competing pollers.
		int minSleep=(int) ((Math.random()*50)+50);
		long remaining=timeout;
		long lastModified=f.lastModified();		
		boolean done = false;
		int excount = 0;
		while (!done) {
			try {
					done = f.createNewFile(); 
					if (done) {
						// make sure LOCK file is deleted on system exit.
						f.deleteOnExit();
						return done;
					}
			} 
			catch (IOException e) {
				remaining=timeout;
				excount++;
				if (excount>50000) {
					return done;
				}
			}
			if (f.lastModified()!=lastModified) {
				// lock file was touched by its holder, restart the timeout
				remaining=timeout;
				lastModified=f.lastModified();
			}
			remaining-=minSleep;
			if (remaining<=0){
				// stale lock file: remove it and retry at once
				f.delete();
				remaining=timeout;			
				continue;
			}
			try {
				Thread.sleep(minSleep);
			} catch (Exception e) { }
		}
		return done;
	}
	
	class _SFileLockInfo {
		public FileLock iFileLock = null;
		public java.nio.channels.FileChannel iFileChannel = null;
		public java.io.FileInputStream iInputStream = null;
		public java.io.FileOutputStream iOutputStream = null;
		/**
		 * True only while a FileLock is held and still valid.
		 */
		private boolean isLocked() {
			if (iFileLock!=null) {
				if (iFileLock.isValid()) {
					return true;
				}
			}
			return false;
		}
		
		@SuppressWarnings("resource")
		private boolean tryToSetFileLock(String fileName, boolean shared){
			boolean rc = false;			
			try {
				if (shared) {
					iInputStream=new java.io.FileInputStream(fileName);
					iFileChannel = iInputStream.getChannel();
				}
				else {
					iOutputStream=new java.io.FileOutputStream(fileName);
					iFileChannel = iOutputStream.getChannel();
				}
				if (iFileChannel!=null) {
					iFileLock=iFileChannel.tryLock(0, Long.MAX_VALUE, shared);
					rc=true;
				}					
			} 
			catch (FileNotFoundException e) { 			
			} 
			catch (IOException e) { }	

			if (!rc) {
				tryToReleaseFileLock();
			}
			return rc;
		}	
		/**
		 * Streams are closed whether or not a FileLock was obtained, and all fields are nulled in
		 * every case. The method always returns false.
		 */
		private boolean tryToReleaseFileLock(){
			boolean rc = false;			
			try {
				if (iFileLock!=null) {
					iFileLock.release();
				}
				if (iFileChannel!=null) {
					iFileChannel.close();
				}
				if (iInputStream!=null) {
					iInputStream.close();
				}	
				if (iOutputStream!=null) {
					iOutputStream.close();
				}
			}
			catch (IOException e) { }
			finally {
				iFileLock=null;
				iFileChannel=null;
				iInputStream=null;
				iOutputStream=null;
			}
			return rc;
		}
	}
	_SFileLockInfo iFileLockInfo = new _SFileLockInfo();
	
	/**
	 * Creating the file is the gate between processes. The stream stays open to keep the lock
	 * until release. The info lines are flushed so that readers see them.
	 */
	private boolean tryToCreateLockFile(String fileName, boolean exclusive, long pos, long size) throws IOException{		
		if (tryToCreateFile(fileName,15000)) {
			iFileLockInfo.tryToSetFileLock(fileName,false);
			
			
			if (iFileLockInfo.isLocked()) {
				
				OutputStreamWriter fw = new OutputStreamWriter(iFileLockInfo.iOutputStream);
				PrintWriter pw = new PrintWriter(fw);
				pw.println("// Lock file");
				pw.println("[LockInfo]");
				pw.println("LockTime="+Calendar.getInstance().getTimeInMillis());
				// The lock on the file itself is always exclusive; only this line records which
				// kind was asked for.
				pw.println("Shared="+(exclusive? "false":"true"));
				pw.println("Position="+pos);
				pw.println("Size="+size);
				pw.println("Duration=Short");
				pw.flush();

				return true;
			}
			// Without the file lock the lock file is not ours to keep.
			new File(fileName).delete();
		}	
		return false;
	}
		
	/**
	 * Only the first acquisition creates the lock file; nested calls just raise the count. A lock
	 * file that could not be made, or an IOException, returns false without counting.
	 */
	public boolean sharedLock(long pos, long size) throws IOException {
		boolean rc = true;

		if (!isLocked()) {
			// lock file
			try {
				rc=tryToCreateLockFile(getLockFileName(),false,pos,size);
			}
			catch (IOException e) {
				return false;
			}
		}
		if (rc) iLockCount++;
		return rc;
	} 
	

	public boolean exclusiveLock(long pos, long size) throws IOException {
		boolean rc = true;
		if (!isLocked()) {
			// lock file
			try {
				rc=tryToCreateLockFile(getLockFileName(),true,pos,size);
			}
			catch (IOException e) {
				return false;
			}
		}
		if (rc) iLockCount++;
		return rc;
	} 

	/**
	 * The file lock is dropped and the lock file deleted only when the count returns to zero. On
	 * an unlocked instance this does nothing.
	 */
	public void releaseLock() {
		if (isLocked()) {
			iLockCount--;
			if (iLockCount==0) {
				iFileLockInfo.tryToReleaseFileLock();
				File f = new File(getLockFileName());
				f.delete();
			}
		}
	}

	/**
	 * Replaced as a whole on each change, under the object monitor.
	 */
	private Thread[] iAllowedThreads = new Thread[0];
	
	public synchronized boolean isThreadAllowed(Thread t) {
		for (Thread allowedThread : iAllowedThreads) {
			if (allowedThread==t) {
				return true;
			}
		}
		return false;
	}	
	public synchronized void addAllowedThread(Thread t) {
		if (!isThreadAllowed(t)) {
			int i = iAllowedThreads.length;
			Thread [] tmp = new Thread[i+1];
			System.arraycopy(iAllowedThreads, 0, tmp, 0, i);
			tmp[i]=t;
			iAllowedThreads=tmp;
		}
	}		
	
	/**
	 * Builds an array one shorter that skips index. Example: removing b from [a,b,c] copies [a],
	 * then [c] into slot 1.
	 */
	public synchronized boolean removeAllowedThread(Thread t) {
		if (!isThreadAllowed(t)) {
			return false;
		}		
		int index=0;
		for (index=0;index<iAllowedThreads.length;index++) {
			if (iAllowedThreads[index]==t) {
				break;
			}
		}
		if (index<iAllowedThreads.length) {
			if (iAllowedThreads.length>1) {
				Thread [] tmp = new Thread[iAllowedThreads.length-1];
				System.arraycopy(iAllowedThreads, 0, tmp, 0, index);
				
				if (index<tmp.length) {
					System.arraycopy(iAllowedThreads, index+1, tmp,index, tmp.length-index);
				}
				iAllowedThreads=tmp;
			}
			else {
				iAllowedThreads=new Thread[0];
			}
			return true;
		}
		return false;
	}
	
	public String getFileName() {
		return iFileName;
	}
	protected void setFileName(String fileName) {
		iFileName = fileName;
	}
	
	public Thread getOwnerThread() {
		return iOwnerThread;
	}
	protected void setOwnerThread(Thread thread) {
		iOwnerThread = thread;
	}
	public boolean isOwnerThread() {
		if (iOwnerThread==Thread.currentThread()) {
			return true;
		}
		return false;
	}
	public int getLockCount() {
		return iLockCount;
	}
	public boolean isLocked() {
		if (iLockCount!=0) {
			return true;
		}
		return false;
	}
	@Override
	public int compareTo(Object o) {
		if (o instanceof SFileLock) {
			SFileLock lck = (SFileLock)o;
			return getFileName().compareTo(lck.getFileName());
		}
		return -1;
	}
}
