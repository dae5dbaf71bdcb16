/*
 * Single-method callback that receives a JsonResultModel, so a lambda can implement it.
 */
package kr.elbeza.minime.common.service;

import kr.elbeza.minime.common.model.JsonResultModel;

public interface PocketColonyCompleteListener {

	void onCompleteAction(JsonResultModel results);
}
