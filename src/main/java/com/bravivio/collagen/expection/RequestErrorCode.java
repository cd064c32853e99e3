/*
 * Enumerates the failure kinds a request can report, each pairing a two-digit string code with a
 * human-readable message that RequestException copies when it is created without its own message.
 */
package com.bravivio.collagen.expection;

public enum RequestErrorCode {
	/**
	 * Codes run from "00" to "21" in declaration order, one per constant, and SUCCESS is the only
	 * one with "00".
	 */
	SUCCESS("00", "成功")
	, ENDPOINT_INVALID("01", "目标地址未知")
	, CONNECT_TO_SERVER_TIMEOUT("02", "连接到服务器超时")
	, CONNECT_TO_SERVER_ERROR("03", "连接到服务器错误")
	, IO_ERROR("04", "IO错误")
	, PARAMETER_NAME_REPEAT("05", "参数名重复")
	, CONNECTION_IS_CLOSED("06", "SOCKET 连接已关闭")
	, CONNECTION_IS_NOT_CONNECTED("07", "SOCKET 尚未连接")
	, WRITE_EMPTY_MSG("08", "尝试写空数据")
	, WRITE_MSG_ERROR("09", "写数据错误")
	, READ_HEADER_INVALID_FORMAT_ERROR("10", "报文头格式错误")
	, HEADER_NOT_FOUND_DATA_SIZE("11", "报文头没有DATA_SIZE")
	, READ_MSG_ERROR("12", "读取报文时错误")
	, REQUEST_TIME_OUT("13", "请求超时")
	, SOCKET_CONNECTION_TIME_OUT("14", "SOCKET连接超时")
	, CLOSE_CONECTION_ERROR("15", "关闭连接错误")
	, RESULT_PACKET_ERROR("16", "返回报文错误")
	, FLOW_RUNTIME_EXCEPTION("17", "流程运行时异常")
	, PARAMETER_IP_NULL("18", "IP配置是为空")
	, PARAMETER_PORT_NULL("19", "端口配置是为空")
	, PARAMETER_PORT_ERR("20", "端口有误，合法配置应在 1~65535之间")
	, PARAMETER_IP_PORT_NULL("21", "ip和端口配置有误");
	
	
	/**
	 * Set once by the constructor and never changed afterwards.
	 */
	private String code;
	private String msg;
	
	private RequestErrorCode(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
	
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
