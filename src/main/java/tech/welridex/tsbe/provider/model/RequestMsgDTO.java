/*
 * Request message: a token, uid and request data as one string.
 */
package tech.welridex.tsbe.provider.model;

/**
 * 接口请求消息
 *
 */
public class RequestMsgDTO {
    public String token;
    public Integer uid;
    public String requestData;
}
