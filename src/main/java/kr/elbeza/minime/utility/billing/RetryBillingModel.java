/*
 * Result model that adds a list of purchases, retryList, to the fields of ColonyBindResultModel.
 */
package kr.elbeza.minime.utility.billing;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.bill.util.Purchase;

public class RetryBillingModel extends ColonyBindResultModel {
	private static final long serialVersionUID = 771516645280462630L;
	public ArrayList<Purchase> retryList;
}
