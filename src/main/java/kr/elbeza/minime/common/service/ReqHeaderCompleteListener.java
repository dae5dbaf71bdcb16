/*
 * Callback that receives the JsonResultModel of a completed header request.
 */
package kr.elbeza.minime.common.service;

import kr.elbeza.minime.common.model.JsonResultModel;

public interface ReqHeaderCompleteListener {
    public void onCompleteReqHeader(JsonResultModel jsonResultModel);
}
