package tech.welridex.tsbe.provider.model.statistics;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * A crash or error report of the app: type "1" crash, "0" error; info is its text.
 */
public class ReportErrorRequestDTO extends BaseRequestDTO {
    public String info;
    public String type;
}
