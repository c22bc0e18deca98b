package tech.welridex.tsbe.provider.model.statistics;

import tech.welridex.tsbe.provider.model.BaseResponseDTO;

/**
 * 统计广告点击返回数据
 *
 */
public class ReportAdClickResponseDTO extends BaseResponseDTO {
}
