package com.telnorix.risk.autoservice;

/**
 * 网络相关常量
 */
public class Constant_NetWork {

	// 与服务器的通信方式："w" webservice（WebserviceComm），"s" socket（SocketComm）
	public static String NETWORK = "w";

	// 外部存储上的应用目录（前后都带 /）
	public static String APP_EXTERNAL_DIR = "/risk/";
}
