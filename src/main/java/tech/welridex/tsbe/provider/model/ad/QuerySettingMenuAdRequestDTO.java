package tech.welridex.tsbe.provider.model.ad;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 查询设置菜单广告请求数据
 *
 */
public class QuerySettingMenuAdRequestDTO extends BaseRequestDTO {
}
