/*
 * A single background sender that polls the queue folder. Each round it sends the files one by one
 * as non-responsive requests, deletes each file once it is sent, and then sleeps a second before
 * the next round. startThread is synchronized, so at most one instance ever runs.
 */
package com.bravivio.collagen.thread;

import com.bravivio.collagen.expection.RequestException;
import com.bravivio.collagen.request.NonResponsiveRequest;
import com.bravivio.collagen.request.msg.Constants;
import com.bravivio.collagen.request.util.FileUtil;

import java.io.IOException;

/**
 * 异步消息转发线程：按顺序读取队列目录中的报文文件，发送成功后删除；
 * 发送失败的文件留到下一轮（连接或发送失败时本轮停止，保持顺序）。
 */
public class PostThread extends Thread {
	private static final long PAUSE_MILLIS = 1000;

	private static PostThread instance = null;

	private String ip;
	private int port;
	private int timeOut;

	private PostThread(String ip, int port, int timeOut) {
		this.ip = ip;
		this.port = port;
		this.timeOut = timeOut;
		// As a daemon, the thread does not keep the JVM alive; files it has not sent stay on disk.
		setDaemon(true);
	}

	/**
	 * 启动转发线程，已启动时不再启动新的线程
	 */
	public static synchronized void startThread(String ip, int port, int timeOut) {
		if (instance == null) {
			instance = new PostThread(ip, port, timeOut);
			instance.start();
		}
	}

	@Override
	public void run() {
		FileUtil fileUtil = FileUtil.getInstance();
		String folder = Constants.getCollagenQueueFolder();
		while (true) {
			String[] files = fileUtil.getFileList(folder);
			// A null file list counts as an empty folder for this round.
			for (int i = 0; files != null && i < files.length; i++) {
				try {
					NonResponsiveRequest request = new NonResponsiveRequest();
					request.setPacket(fileUtil.getFileInfo(files[i], folder));
					request.connect(ip, port, timeOut);
					request.request();
					fileUtil.deleteFile(files[i], folder);
				} catch (RequestException e) {
					e.printStackTrace();
					// After a RequestException the rest of the round is skipped, so the next round
					// starts again from the first file still in the list.
					break;
				} catch (IOException e) {
					// An IOException only skips the current file; the loop moves on to the next
					// one.
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(PAUSE_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt ends the thread for good, and because instance stays set,
				// startThread will not start a replacement.
				return;
			}
		}
	}
}
