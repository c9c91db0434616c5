/*
 * Tests SFile locking, which shows up as a sibling file named after the data file plus ".lock". In
 * one process, an exclusive and a shared lock add up to a count of 2, and the lock file goes away
 * only after both are released. A child process started from main holds a lock, so the test can
 * check that a shared lock waits for the child to let go. Other tests check that a leftover lock
 * file is taken over after a wait, and that copyFrom keeps both content and modification time.
 */
package io;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import support.Support;

/** J21: file locks and copies. */
public class SFileLockTest {

	/** Child process: holds an exclusive lock on args[0] for args[1] ms, marks args[0].done, lets go. */
	public static void main(String[] args) throws Exception {
		SFile f = new SFile(args[0]);
		f.exclusiveLock();
		Thread.sleep(Long.parseLong(args[1]));
		// The ".done" marker is made before the release, so the parent can prove its lock came
		// only after the child finished.
		new File(args[0] + ".done").createNewFile();
		f.releaseLock();
	}

	@Test
	public void j21_locksAreCountedThroughALockFile() {
		File dir = Support.tempDir("j21");
		SFile f = new SFile(new File(dir, "data.ini").getPath());
		File lockFile = new File(f.getPath() + ".lock");
		f.exclusiveLock();
		assertTrue(lockFile.exists());
		// A shared lock on the same SFile while the exclusive lock is held raises the count to 2
		// and does not block.
		f.sharedLock();
		assertEquals(2, f.getLock().getLockCount());
		f.releaseLock();
		assertTrue(f.isLocked());
		assertTrue(lockFile.exists());
		f.releaseLock();
		assertFalse(lockFile.exists());
		assertFalse(f.isLocked());
	}

	@Test
	public void j21_aSecondProcessWaitsForTheLock() throws Exception {
		File dir = Support.tempDir("j21proc");
		String name = new File(dir, "shared.ini").getPath();
		File lockFile = new File(name + ".lock");
		Process child = Support.child(System.getProperty("java.class.path"), getClass(), name, "2000").start();
		// Polls every 20 ms, for up to 20 s, until the child has made the lock file.
		long end = System.currentTimeMillis() + 20000;
		while (!lockFile.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue("the child holds the lock", lockFile.exists());
		SFile f = new SFile(name);
		// Blocks until the child, sleeping 2000 ms, releases its lock; the ".done" file proves
		// that order.
		f.sharedLock();
		assertTrue("the lock came only after the child let go", new File(name + ".done").exists());
		assertEquals(0, child.waitFor());
		f.releaseLock();
		assertFalse(lockFile.exists());
	}

	@Test
	public void j21_aStaleLockFileIsTakenOver() throws Exception {
		File dir = Support.tempDir("j21stale");
		SFile f = new SFile(new File(dir, "stale.ini").getPath());
		File lockFile = new File(f.getPath() + ".lock");
		// No process owns this lock file, so exclusiveLock must wait at least 14 s before taking
		// it over.
		Files.write(lockFile.toPath(), "// Lock file\n".getBytes());
		long start = System.currentTimeMillis();
		f.exclusiveLock();
		assertTrue(System.currentTimeMillis() - start >= 14000);
		assertTrue(f.isLocked());
		f.releaseLock();
		assertFalse(lockFile.exists());
	}

	@Test
	public void j21_copyKeepsContentAndModificationTime() throws Exception {
		File dir = Support.tempDir("j21copy");
		File src = new File(dir, "a.txt");
		Files.write(src.toPath(), "hello".getBytes());
		src.setLastModified(1_000_000_000_000L);
		SFile dst = new SFile(new File(dir, "b.txt").getPath());
		dst.copyFrom(src.getPath());
		assertEquals("hello", new String(Files.readAllBytes(dst.toPath())));
		// Compared with the source's time as read back, so any rounding by the file system applies
		// to both sides.
		assertEquals(src.lastModified(), dst.lastModified());
	}
}
