/*
 * Result and msg strings inherited by several response data classes.
 */
package tech.welridex.tsbe.provider.model;

/**
 * 响应数据基类
 *
 */
public class BaseResponseDTO {
    public String result;
    public String msg;
}
