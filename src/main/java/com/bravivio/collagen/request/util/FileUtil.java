/*
 * Saves text as encrypted ".collagendat" files in a directory and reads them back in write order.
 * Each name is a 17-digit millisecond timestamp, with "(n)" added when that name is taken;
 * getFileList sorts on that scheme, and getFileInfo reads and decrypts one file. The shared
 * instance holds one read-write lock: listing and reading take the read lock, writing and deleting
 * take the write lock. Paths are joined by plain concatenation, so directory arguments must end
 * with a separator.
 */
package com.bravivio.collagen.request.util;

import com.bravivio.collagen.request.msg.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileUtil {
	/** 单例实例 **/
	 private static FileUtil instance = null;
	 /** 读写锁 **/
	 private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	 private DES desUtil;

	 private FileUtil(){
		 try {
			desUtil = new DES(Constants.getDesKey("<file-des-key>"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 public static FileUtil getInstance() {
		 if (instance == null) {
			 synchronized (FileUtil.class) {
				 instance = new FileUtil();
			 }
		 }
		 return instance;
	 }
	
	/** 取得目录下的文件列表 **/
	public String[] getFileList(String tempPath) {
		readWriteLock.readLock().lock();
		try {
			File dir = new File(tempPath);
			String[] files = null;
			// Returns null when the path does not exist or is not a directory.
			if (dir.exists() && dir.isDirectory()) {
				files = dir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						if (name.endsWith(".collagendat")) {
							return true;
						}
						return false;
					}
				});
				Arrays.sort(files, new Comparator<String>() {
					@Override
					public int compare(String s1, String s2) {
						// 文件名: 17位时间 + 可选的"(序号)" + ".collagendat"(12位)
						int len1 = s1.length();
						int len2 = s2.length();
						// 29 is the 17 timestamp characters plus the 12 of ".collagendat"; shorter
						// names fall back to plain string order. Names with equal timestamps are
						// ordered by the index between the timestamp and the suffix.
						if (len1 >= 29 && len2 >= 29) {
							String t1 = s1.substring(0, 17);
							String t2 = s2.substring(0, 17);
							if (t1.equals(t2)) {
								String idx1 = s1.substring(17, len1 - 12);
								String idx2 = s2.substring(17, len2 - 12);
								
								// A name without an index is the first file written for its
								// timestamp, so it sorts first.
								if (idx1.equals("")) {
									return -1;
								}
								
								if (idx2.equals("")) {
									return 1;
								}
								
								int idx_len1 = idx1.length();
								int idx_len2 =idx2.length();
								
								if (idx_len1 >=3 && idx_len2 >= 3) {
									
									// Strips the parentheses, so "(12)" becomes "12" and indexes
									// compare as numbers: "(2)" sorts before "(10)", where plain
									// string order would put "(10)" first.
									idx1 = idx1.substring(1, idx_len1-1);
									idx2 = idx2.substring(1, idx_len2-1);
									
									try {
										int nIdx1 = Integer.valueOf(idx1);
										int nIdx2 = Integer.valueOf(idx2);
										return nIdx1 - nIdx2;
									} catch (NumberFormatException ne) {
										
									}
								}
								
								// Reached when an index is not a number.
								return idx1.compareTo(idx2);
							} else {
								return t1.compareTo(t2);
							}
						}
						return s1.compareTo(s2);
					}
				});

			}
			return files;
		} finally {
			readWriteLock.readLock().unlock();
		}

	}

	/** 读取文件的内容 **/
	public String getFileInfo(String fileName, String tempPath) {
		return getFileInfo(fileName, tempPath, true);
	}

	/** 读取文件的内容 **/
	private String getFileInfo(String fileName, String tempPath,
			boolean needLock) {
		// When needLock is false the read lock is not taken; the public overload always passes
		// true.
		if (needLock) {
			readWriteLock.readLock().lock();
		}

		try {
			File openFile = new File(tempPath + fileName);
			if (openFile.exists() && openFile.isFile()) {
				FileInputStream inputStream = null;

				try {
					inputStream = new FileInputStream(openFile);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					StringBuffer sbuf = new StringBuffer();

					String line = null;
					int lines = 0;

					// Lines are rejoined with "\n" and no trailing newline, so "\r\n" breaks and a
					// final newline are not kept before decryption.
					while ((line = reader.readLine()) != null) {
						if (lines++ > 0) {
							sbuf.append("\n");
						}
						sbuf.append(line);
					}
					return decode(sbuf.toString());
				} catch (IOException e) {

				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {

						}
					}

				}
			}
			// Null when the file is missing, is not a regular file, or reading fails.
			return null;
		} finally {
			if (needLock) {
				readWriteLock.readLock().unlock();
			}
		}
	}

	/** 删除文件 **/
	public boolean deleteFile(String fileName, String tempPath) {
		readWriteLock.writeLock().lock();
		try {
			File delFile = new File(tempPath + fileName);
			if (delFile.exists()) {
				// The result of delete is not checked, and the method returns true in every case.
				delFile.delete();
			}
		} finally {
			readWriteLock.writeLock().unlock();
		}

		return true;
	}

	/** 写内容到文件 **/
	public boolean writeFile(String fileContent, String filePath) {
		readWriteLock.writeLock().lock();
		try {
			File dir = new File(filePath);
			// filePath names the target directory; if a regular file has that name, this throws
			// instead of returning false, and the finally block still releases the lock.
			if (dir.exists() && dir.isFile()) {
				throw new RuntimeException(
						dir.getAbsolutePath() + "已经存在同名文件...");
			} else {
				dir.mkdirs();
			}

			// The name is chosen under the write lock, so two writes through this instance cannot
			// pick the same free name.
			File saveFile = getNewFile(filePath);

			FileOutputStream writerStream = null;
			String code = encode(fileContent);
			try {
				writerStream = new FileOutputStream(saveFile);

				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(writerStream, "UTF-8"));
				writer.write(code);
				// Closing the writer flushes its buffer; the stream close in finally covers
				// failures that happen before this line.
				writer.close();

			} catch (Exception ex) {
				System.out.println("写文件失败.....");
				ex.printStackTrace();
				return false;
			} finally {
				if (writerStream != null) {
					try {
						writerStream.close();
					} catch (IOException e) {

					}
				}
			}
			return true;
		} finally {
			readWriteLock.writeLock().unlock();
		}
	}

	/**
	 * Text that fails to decrypt is returned as read, so a file written unencrypted after an
	 * encode failure still reads back.
	 */
	private String decode(String code) {
		if (desUtil != null) {
			try {
				return desUtil.decrypt(code);
			} catch (Exception e) {
				e.printStackTrace();
				return code;
			}
		} else {
			return code;
		}
		
	}

	private String encode(String msg) {
		if (desUtil != null) {
			try {
				return desUtil.encrypt(msg);
			} catch (Exception e) {
				e.printStackTrace();
				return msg;
			}
		} else {
			return msg;
		}
	}

	private String getDateToString17(Date date) {
		String str = "";
		if (date != null)
			try {
				// Gives 17 characters, year through milliseconds, which match the sort key used in
				// getFileList.
				DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // 定义格式
				str = df.format(date);
			} catch (Exception ex) {
				System.out.println("转换为17位的日期出错!");
			}
		return str;
	}

	private File getNewFile(String dirRealPath) {
		String time = getDateToString17(new Date());
		String fileRealPath = dirRealPath + time;
		String tmpFileRealPath = fileRealPath + ".collagendat";
		File file = new File(tmpFileRealPath);
		int i = 0;
		// With T as the timestamp, this tries T.collagendat, then T(1).collagendat,
		// T(2).collagendat and so on until a name is free.
		while (file.exists()) {
			tmpFileRealPath = fileRealPath + "(" + (++i) + ").collagendat";
			file = new File(tmpFileRealPath);
		}
		return file;
	}
}
