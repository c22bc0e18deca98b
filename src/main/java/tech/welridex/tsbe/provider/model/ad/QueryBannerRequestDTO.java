package tech.welridex.tsbe.provider.model.ad;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 查询Banner广告请求数据
 *
 */
public class QueryBannerRequestDTO extends BaseRequestDTO {
}
