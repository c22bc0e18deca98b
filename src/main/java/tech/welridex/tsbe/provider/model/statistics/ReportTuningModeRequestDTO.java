package tech.welridex.tsbe.provider.model.statistics;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 统计调音模式请求数据
 *
 */
public class ReportTuningModeRequestDTO extends BaseRequestDTO {
    /**
     * type is the tuning type as a String; value is the tuning id (type 0) or the tuning as JSON
     * (type 2).
     */
    public String type;
    public String value;
}
