package jp.elbeza.pocketcolony.jni.data;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

/** Ticket sets the engine's shop offers for sale, each by its store product id. */
public class SetItemM {

	public static class TicketEventItemList extends ArrayList<TicketEventItem> {
		private static final long serialVersionUID = 1L;
	}

	public static class TicketEventItem extends ColonyBindResultModel {
		private static final long serialVersionUID = 1L;

		public String productid;
	}
}
