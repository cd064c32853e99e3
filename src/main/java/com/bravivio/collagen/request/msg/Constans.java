/*
 * Reads string settings from a collagen.properties resource at the classpath root, each public
 * getter supplying its own key and fallback value. The resource is opened and parsed again on
 * every call, so nothing is cached. A missing resource or a failed read yields the fallback value.
 */
package com.bravivio.collagen.request.msg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 系统使用的常量
 *
 */
public class Constans
{
	private static final String PROP_FILE_NAME = "/collagen.properties";
	
	/**
	 * 从collagen.properties配置文件中获取配置信息
	 * @param key 配置项
	 * @param defaultVal 默认值
	 * @return 获得的配置信息
	 */
	private static String getProp(String key, String defaultVal){
		String str = defaultVal;
		InputStream fis = null;
		try {
			Properties prop = new Properties();
			// The leading slash makes the lookup absolute rather than relative to this class's
			// package; a missing resource gives null, and the default is then returned.
			fis = Constans.class.getResourceAsStream(PROP_FILE_NAME);
			if(fis == null)
				return str;
			prop.load(fis);
			// An empty key skips the lookup and returns the default even though the file loaded.
			if("".equals(key))
				return str;
			str = prop.getProperty(key, defaultVal);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
					
				}
			}
		}
		return str;
	}
	
	/**返回队列文件夹位置，不存在时创建*/
	public static String getcollagenQueueFolder(){
		String path = getProp("collagenQueueFolder", "collagenQueueFolder");
		// Example: a value of "data\queue" ends with neither separator, so it becomes
		// "data\queue/", and the returned path always ends with a separator.
		if(!path.endsWith("/") && !path.endsWith("\\")){
			path += "/";
		}
		File dir = new File(path);
		if(!dir.exists())
			dir.mkdirs();
		return path;
	}
	/**返回Access ip*/
	public static String getAccessPoitnIp(){
		return getProp("accessPointIp", "");
	}
	/**返回ACCESS POINT PORT*/
	public static String getAccessPoitPort(){
		return getProp("accessPointPort", "9009");
	}
	/**返回LOCAL DOMAIN*/
	public static String getLocalDomain(){
		return getProp("localDomain", "");
	}
	/**返回TIMEOUT*/
	public static String getTimeOut(){
		return getProp("timeOut", "30000");
	}
	/**返回WsProxyFlowId*/
	public static String getWsProxyFlowId(){
		return getProp("wsProxyFlowId", "");
	}
}
