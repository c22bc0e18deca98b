/*
 * Common client request fields, inherited by several request data classes.
 */
package tech.welridex.tsbe.provider.model;

/**
 * 客户端请求数据基类
 *
 */
public class BaseRequestDTO {
    public String appType;
    public String platform;
}
