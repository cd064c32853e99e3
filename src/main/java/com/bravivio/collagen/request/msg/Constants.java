/*
 * Loads collagen.properties once, at class initialisation, from the classpath root or else from
 * the working directory, into one shared Properties map. Each public getter reads one key from
 * that map with a fallback default, and the numeric getters parse and bound the value. If the file
 * is not found, the map stays empty and every getter returns its default.
 */
package com.bravivio.collagen.request.msg;

import com.bravivio.collagen.request.RequestSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class Constants {
	private static final String PROP_FILE_NAME = "/collagen.properties";
	private static Properties prop = new Properties();

	static {
		// Runs before any getter can be called, so every getter sees the loaded map.
		readConfig();
	}

	private static void readConfig() {
		InputStream input = null;
		try {
			input = Constants.class.getResourceAsStream(PROP_FILE_NAME);
			// A null stream means the resource is not on the classpath, so the file is looked up
			// under the current working directory.
			if (input == null) {
				String dir = System.getProperty("user.dir");
				input = new FileInputStream(dir + PROP_FILE_NAME);
			}
			prop.load(input);
		} catch (FileNotFoundException e) {
			// Reached only from the FileInputStream fallback, since getResourceAsStream returns
			// null rather than throwing.
			System.out.print("找不到collagen.properties配置文件，将使用默认值！");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {

				}
			}
		}
	}

	/**
	 * 读取配置项，未配置时返回默认值
	 * 
	 * @return
	 */
	private static String getProp(String propName, String defValue) {
		return prop.getProperty(propName, defValue);
	}

	/**
	 * 获取collagenQueue保存的根目录
	 * 
	 * @return
	 */
	public static String getCollagenQueueFolder() {
		String result = getProp("collagenQueueFolder", "collagenQueueFolder");
		String file_sep = "/";
		// Adds a slash unless the value already ends in either separator, e.g. "data" becomes
		// "data/".
		if (!result.endsWith("/") && !result.endsWith("\\")) {
			result += file_sep;
		}
		File file = new File(result);
		// Creates the folder and any missing parents if it is absent.
		if (!file.exists()) {
			file.mkdirs();
		}
		return result;
	}

	/**
	 * 获取接入点IP
	 * 
	 * @return
	 */
	public static String getAccessPointIp() {
		return getProp("accessPointIp", "");
	}

	/**
	 * 获取接入点PORT
	 * 
	 * @return
	 */
	public static int getAccessPointPort() {
		String result = getProp("accessPointPort", "9009");
		int port;
		// A blank value falls back to 9009, while a non-numeric value makes Integer.valueOf throw
		// NumberFormatException.
		if ((result != null && !"".equals(result.trim()))) {
			port = Integer.valueOf(result.trim());
			if (port < 1 || port > 65535) {
				throw new IllegalArgumentException("接入点PORT不能小于1或大于65535！");
			}
		} else {
			port = 9009;
		}
		return port;
	}

	/**
	 * 获取服务调用 本地域名
	 * 
	 * @return
	 */
	public static String getLocalDomain() {
		return getProp("localDomain", "");
	}

	/**
	 * 获取服务调用 超时时间,单位毫秒
	 * 
	 * @return
	 */
	public static int getTimeOut() {
		return getTimeOutInMillSec();
	}

	/**
	 * 获取服务调用 超时时间,默认单位毫秒
	 * 
	 * @return
	 */
	public static int getTimeOutInMillSec() {
		String result = getProp("timeOut", "30000");
		int timeOutInMillSec;
		if ((result != null && !"".equals(result.trim()))) {
			timeOutInMillSec = Integer.valueOf(result.trim());
			// 不能小于 1000ms
			if (timeOutInMillSec < 1000) {
				timeOutInMillSec = 1000;
			}
		} else {
			timeOutInMillSec = 30000;
		}
		return timeOutInMillSec;
	}

	/**
	 * 获取服务调用 超时时间,强制单位秒 最短1秒
	 * 
	 * @return
	 */
	public static int getTimeOutInSecond() {
		// 需要转换为秒数
		int timeOutInMillSec = getTimeOutInMillSec();
		// Integer division truncates, e.g. 2500 ms gives 2, and the 1000 ms floor keeps the result
		// at least 1.
		return (timeOutInMillSec / 1000);
	}

	/**
	 * 获取DES密钥（队列文件加密用），未配置时返回给定的默认值
	 * 
	 * @return
	 */
	public static String getDesKey(String defKey) {
		return getProp("desKey", defKey);
	}

	/**
	 * 获取流水编号,未配置时取RequestSetting中的同步流水编号
	 * 
	 * @return
	 */
	public static String getWsProxyFlowId() {
		// The fallback value is fetched on every call, even when the key is set.
		return getProp("WsProxyFlowId",
				RequestSetting.getInstance().getSyncWsProxyFlowId());
	}

}
