package tech.welridex.tsbe.provider.model.appconfig;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 查询应用配置请求数据
 *
 */
public class QueryConfigRequestDTO extends BaseRequestDTO {
}
