/*
 * Checks the disk queue: two texts written into a temporary folder come back in write order. The
 * stored file is not plain text, and DES with the configured key decrypts it and throws on text
 * that it did not encrypt.
 */
package com.bravivio.collagen.request.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void queueFilesGiveBackTheirTextsInTheOrderWritten() throws Exception {
		String folder = tmp.getRoot().getPath() + "/";
		FileUtil fileUtil = FileUtil.getInstance();
		assertTrue(fileUtil.writeFile("<first/>", folder));
		assertTrue(fileUtil.writeFile("第二 second", folder));

		// The test expects the listing in write order, so index 0 holds the first text.
		String[] files = fileUtil.getFileList(folder);
		assertEquals(2, files.length);
		String stored = new String(Files.readAllBytes(Paths.get(folder, files[0])), "UTF-8");
		assertFalse(stored.contains("first"));
		assertEquals("<first/>", new DES("test-queue-key").decrypt(stored)); // 密钥取自设置 desKey
		assertEquals("<first/>", fileUtil.getFileInfo(files[0], folder));
		assertEquals("第二 second", fileUtil.getFileInfo(files[1], folder));
		// A string that encrypt never produced makes decrypt throw.
		assertThrows(Exception.class, () -> new DES("test-queue-key").decrypt("bm90IGNpcGhlcg=="));
	}
}
