/*
 * Response message: code, msg, response data string and a token.
 */
package tech.welridex.tsbe.provider.model;

/**
 * 接口返回消息
 *
 */
public class ResponseMsgDTO {
    public String code;
    public String msg;
    public String responseData;
    public String token;
}
