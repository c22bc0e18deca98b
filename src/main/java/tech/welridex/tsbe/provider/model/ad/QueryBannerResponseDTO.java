/*
 * Banner query response: inherited result and msg, plus a list of banner entries.
 */
package tech.welridex.tsbe.provider.model.ad;

import java.util.ArrayList;

import tech.welridex.tsbe.provider.model.BaseResponseDTO;

/**
 * 查询Banner广告返回数据
 *
 */
public class QueryBannerResponseDTO extends BaseResponseDTO {

    public ArrayList<QueryBannerItemDTO> bannerList;
}
