/*
 * Models a request header as a plain-text block: a [BEGIN_HEADER] line, then key=value lines, then
 * an [END_HEADER] line. Recognized keys are the HeaderKey constants, whose wire names are looked
 * up through STR_2_KEY_MAP during parsing. Values live in an EnumMap, so toString writes them in
 * enum declaration order whatever the insertion order. Typed setters and getters convert to and
 * from the stored strings, and the getters return an empty string, 0 or false when a key is
 * absent. The flow id gets its domain prefix only when the header is written out.
 */
package com.bravivio.collagen.request.msg;

import com.bravivio.collagen.expection.RequestErrorCode;
import com.bravivio.collagen.request.RequestSetting;
import com.bravivio.collagen.request.util.InputStreamHelper;
import com.bravivio.collagen.request.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class PacketHeader {
    private static final String S_HEADER_START = "[BEGIN_HEADER]";
    private static final String S_HEADER_END = "[END_HEADER]";

    private static final String S_DATA_SIZE = "DATA_SIZE";
    private static final String S_DEBUG = "DEBUG";
    private static final String S_FLOW_ID = "FLOW_ID";
    private static final String S_REQUESTER_ID = "REQUESTER_ID";
    private static final String S_AUTHORIZE_ID = "REQUESTER_AUTHORIZE_ID";
    private static final String S_SESSION_ID = "REQUESTER_SESSION_ID";
    private static final String S_TIMEOUT = "TIMEOUT";
    private static final String S_OUTPUT_PARAMETER_REGIST_STR = "OUT_PARAMETERS_REGISTER";

    /**
     * Each constant carries the exact key text used on the wire, and toString returns that text;
     * both serialization and the reverse lookup map depend on it.
     */
    private enum HeaderKey {
        FLOW_ID(S_FLOW_ID),
        REQUESTER_ID(S_REQUESTER_ID),
        AUTHORIZE_ID(S_AUTHORIZE_ID),
        SESSION_ID(S_SESSION_ID),
        TIMEOUT(S_TIMEOUT),
        OUTPUT_PARAMETER_REGIST_STR(S_OUTPUT_PARAMETER_REGIST_STR),
        DATA_SIZE(S_DATA_SIZE),
        DEBUG(S_DEBUG);

        private String v;

        private HeaderKey(String v) {
            this.v = v;
        }

        @Override
        public String toString() {
            return this.v;
        }

    }

    private static Map<String, HeaderKey> STR_2_KEY_MAP = new HashMap<String, HeaderKey>();

    static {
        for (HeaderKey k : HeaderKey.values()) {
            STR_2_KEY_MAP.put(k.toString(), k);
        }
    }

    /**
     * When non-blank, this per-instance domain overrides the configured local domain in the flow
     * id prefix.
     */
    private String accessOuterDomain = "";	//外部用户

    private Map<HeaderKey, String> propertyMap = new EnumMap<HeaderKey, String>(HeaderKey.class);

    //读取头
    public RequestErrorCode parseHeader(InputStream is) throws IOException {
        String line;

        line = InputStreamHelper.readLine(is);
        // The first line must be exactly the start marker; anything else, even a leading blank
        // line, rejects the header.
        if (!line.equals(PacketHeader.S_HEADER_START)) return RequestErrorCode.READ_HEADER_INVALID_FORMAT_ERROR;

        // Parsing stops at the end marker or at the end of the stream, and reaching the end
        // without a marker still reports SUCCESS.
        while ((line = InputStreamHelper.readLine(is)) != null) {
            if (line.equals(PacketHeader.S_HEADER_END)) break;// reach end

            // A limit of 2 splits only at the first '=', so "FLOW_ID=a=b" keeps the value "a=b"; a
            // line with no '=', including an empty line, fails the whole parse.
            String[] arr = line.split("=", 2);
            if (arr.length != 2) return RequestErrorCode.READ_HEADER_INVALID_FORMAT_ERROR; //property's format should be key=value
            String key = arr[0].trim();
            String value = arr[1].trim();

            // Unknown keys are skipped, and parsed entries are added to what the map already
            // holds, so a repeated key keeps its last value.
            if (!STR_2_KEY_MAP.containsKey(key)) continue;
            propertyMap.put(STR_2_KEY_MAP.get(key), value);
        }

        return RequestErrorCode.SUCCESS;
    }

    // 接入域
    private String getDomain() {
        // A null, empty or whitespace-only outer domain falls back to the local domain from
        // RequestSetting.
        if ((accessOuterDomain != null) && (!accessOuterDomain.trim().equals("")))
            return accessOuterDomain;
        return RequestSetting.getInstance().getLocalDomain();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(S_HEADER_START).append("\n");

        for (Map.Entry<HeaderKey,String> entry : propertyMap.entrySet()) {

            // Example: flow id "f1" with domain "d" is written as "FLOW_ID=d::01::f1", while a
            // value that already contains "::01::", such as one read back by parseHeader, is
            // written unchanged, so the prefix is not doubled.
            if (entry.getKey() == HeaderKey.FLOW_ID) {
                sb.append(HeaderKey.FLOW_ID.toString()).append("=");
                int i = entry.getValue().indexOf("::01::");
                if (i >= 0) {
                    sb.append(entry.getValue()).append("\n");
                } else {
                    sb.append(getDomain()+ "::01::" + entry.getValue()).append("\n");
                }
            } else {
                sb.append( entry.getKey().toString() ).append("=").append(entry.getValue()).append("\n");
            }

        }

        sb.append(S_HEADER_END).append("\n");



        return sb.toString();
    }

    //获得UTF-8字节形式的头
    public byte[] getBytes() {
        return StringUtil.getUtf8BytesFromString(this.toString());
    }

    //读取数据体的长度
    public int[] getBodiesLength(){
        if ( !propertyMap.containsKey( HeaderKey.DATA_SIZE)  )
            return new int[0];
        String dataSize = propertyMap.get( HeaderKey.DATA_SIZE );
        // Example: "12,5" gives {12, 5}, while an empty value or any non-numeric part, as in
        // "12,x", gives an empty array instead.
        String[] arr = dataSize.split(",");
        int[] ret = new int[arr.length];
        try{
            for(int i=0;i<ret.length;i++){
                ret[i] = Integer.parseInt( arr[i] );
            }
        }catch(NumberFormatException e){
            return new int[0];
        }
        return ret;
    }

    //设置数据体的长度
    public void setBodiesLength(int[] lengthArr ){
        // Lengths are joined with commas, so {12, 5} becomes "12,5"; an empty array stores an
        // empty string, which getBodiesLength reads back as no bodies.
        StringBuilder sb = new StringBuilder();
        boolean needAppendDot = false;
        for(int len:lengthArr){
            if (needAppendDot) sb.append(",");
            sb.append(len);
            needAppendDot = true;
        }
        propertyMap.put(HeaderKey.DATA_SIZE,sb.toString());
    }


    //flowId
    public void setFlowId( String flowId){
        propertyMap.put( HeaderKey.FLOW_ID , flowId);
    }

    public String getFlowId(){
        if ( propertyMap.containsKey(HeaderKey.FLOW_ID) ){
            return propertyMap.get(HeaderKey.FLOW_ID);
        }else{
            return "";
        }
    }

    //超时
    public void setTimeOut(int sec){
        // A zero or negative value removes the entry so that no TIMEOUT line is written, and a
        // positive value is stored with an "S" suffix, so 30 becomes "30S".
        if(sec<=0)
            propertyMap.remove(HeaderKey.TIMEOUT);
        else
            propertyMap.put( HeaderKey.TIMEOUT, Integer.toString(sec) + "S" );
    }
    public int getTimeOut(){
        if ( propertyMap.containsKey(HeaderKey.TIMEOUT) ){
            String timeout = propertyMap.get(HeaderKey.TIMEOUT);
            try{
                // Only a trailing uppercase "S" is stripped, so "30S" and "30" both give 30, while
                // an unparseable value gives 0.
                return Integer.parseInt(timeout.replaceAll("S$", ""));
            }catch (Exception e){
                return 0;
            }
        }
        return 0;

    }

    //请求id
    public void setRequestId(String requestId){
        propertyMap.put( HeaderKey.REQUESTER_ID , requestId );
    }
    public String getRequestId(){
        if (propertyMap.containsKey(HeaderKey.REQUESTER_ID))
            return propertyMap.get(HeaderKey.REQUESTER_ID);
        return "";
    }

    //验证字符串
    public void setAuthorizeId(String authorizeId){
        propertyMap.put( HeaderKey.AUTHORIZE_ID, authorizeId);
    }
    public String getAuthorizeId(){
        if (propertyMap.containsKey(HeaderKey.AUTHORIZE_ID))
            return propertyMap.get(HeaderKey.AUTHORIZE_ID);
        return "";
    }

    //会话字符串
    public void setSessionId(String sessionId){
        propertyMap.put( HeaderKey.SESSION_ID , sessionId);
    }
    public String getSessionId(){
        if (propertyMap.containsKey(HeaderKey.SESSION_ID))
            return propertyMap.get(HeaderKey.SESSION_ID);
        return "";
    }

    //输出字符串
    public void setOutputParameterRegistStr( String outputParameterRegistStr ){
        propertyMap.put( HeaderKey.OUTPUT_PARAMETER_REGIST_STR, outputParameterRegistStr);
    }
    public String getOutputParameterRegistStr(){
        if (propertyMap.containsKey( HeaderKey.OUTPUT_PARAMETER_REGIST_STR ))
            return propertyMap.get(HeaderKey.OUTPUT_PARAMETER_REGIST_STR);
        return "";
    }

    //debug状态
    public void setDebugMode( boolean debugMode){
        // The value is stored as ON or OFF, and getDebugMode treats anything other than exactly
        // ON, even a lowercase "on" from a parsed header, as false.
        propertyMap.put( HeaderKey.DEBUG, debugMode?"ON":"OFF");
    }
    public boolean getDebugMode() {
        if( propertyMap.containsKey( HeaderKey.DEBUG ))
            return propertyMap.get(HeaderKey.DEBUG).equals("ON");
        return false;
    }

    public void setAccessDomain( String outerDomain ){
        this.accessOuterDomain = outerDomain;
    }
}
