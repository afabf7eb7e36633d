package com.sz.magazine.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDirUtilTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Files at least ms old go, also in subfolders; newer files and the folders stay. */
	@Test
	public void delFileByTimeCutsOffByAge() throws Exception {
		File sub = dir.newFolder("sub");
		File old = dir.newFile("sub/old.png");
		File fresh = dir.newFile("fresh.xml");
		// Ages straddle the 10000 ms cutoff: 20 s old is past it and must go, 5 s old is not and
		// must stay.
		old.setLastModified(System.currentTimeMillis() - 20000);
		fresh.setLastModified(System.currentTimeMillis() - 5000);
		FileDirUtil.delFileByTime(dir.getRoot(), 10000);
		assertFalse(old.exists());
		assertTrue(fresh.exists() && sub.isDirectory());
	}
}
