/*
 * Models for room item listings and saved room coordinate sets, plus helpers for comparing layouts
 * and building an update payload. ItemList.equals compares two item lists regardless of order,
 * matching elements one-to-one through Item.equals. getUpdateModel copies only the fields that the
 * update request carries into plain UpdateItem objects. The Coordi classes are the results that
 * RoomItemThread binds for the coordinate info and list calls.
 */
package kr.elbeza.minime.service.roomitem;

import java.util.ArrayList;
import java.util.Iterator;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.common.CommonItemM;

public class RoomItemM extends ColonyBindResultModel {

	private static final long serialVersionUID = -2526166096973958558L;

	public String category;
	public String itemtype;

	public String order;
	public int rowno;
	public int rowcnt;
	/**
	 * total is stored alongside the rowno and rowcnt page fields.
	 */
	public int total;
	public boolean validyn;

	/**
	 * Declared as ArrayList, which is why ItemList.equals accepts an ArrayList argument; this list
	 * can be passed to it directly.
	 */
	public ArrayList<Item> items;

	/**
	 * itemno and itemtype are used below without being declared here, so they come from
	 * CommonItemM.
	 */
	public static class Item extends CommonItemM {
		private static final long serialVersionUID = 6301970050809724318L;

		public int gridx;
		public int gridy;
		public int gridz;
		public int itemkind;
		public String dir;
		public boolean fixed;
		public boolean islock;
		public boolean relocation;
		public int soundno;
		public int sdchksum;

		/**
		 * An overload, not an override of Object.equals, so it is only called where the static
		 * type is Item. It compares itemno, dir (null-safe), itemtype, the grid position, islock,
		 * soundno and sdchksum. It ignores itemkind, fixed and relocation. A null argument, or a
		 * null itemtype on the argument, throws NullPointerException.
		 */
		public boolean equals(Item item) {
			if (item.itemno == itemno &&
					(item.dir == null ? dir == null : item.dir.equals(dir)) &&
					item.itemtype.equals(itemtype) &&
					item.gridx == gridx &&
					item.gridy == gridy &&
					item.gridz == gridz &&
					item.islock == islock &&
					item.soundno == soundno &&
					item.sdchksum == sdchksum) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class ItemList extends ArrayList<Item> {
		public boolean equals(ArrayList<Item> other) {
			// Lists of different lengths can never match one-to-one.
			if (size() != other.size()) {
				return false;
			}

			// Works on a copy so that matched elements can be removed without changing this list.
			ItemList listItems = new ItemList();
			listItems.addAll(this);

			Iterator<Item> iter = other.iterator();
			while (iter.hasNext()) {
				boolean match = false;

				// Each element of other must consume a distinct equal element of the copy. For
				// example, [A, A, B] against [A, B, B]: A removes one A and B removes the B. The
				// second B then finds nothing, so the result is false.
				Item subItem = iter.next();
				for (int i = 0; i < listItems.size(); ++i) {
					Item item = listItems.get(i);
					if (subItem.equals(item)) {
						match = true;
						listItems.remove(item);
						break;
					}
				}

				if (match) {
					continue;
				} else {
					return false;
				}
			}

			if (listItems.size() == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static class UpdateModel {
		public static class UpdateItem {
			public int itemno;
			public int gridx;
			public int gridy;
			public int gridz;
			public String dir;
			public boolean islock;
			public String itemtype;
			public int soundno;
			public int sdchksum;
		}

		public ArrayList<UpdateItem> items;
	}

	/**
	 * A null list gives null; an empty list gives a model with an empty items list. itemseq-style
	 * identifiers, itemkind, fixed and relocation are not copied. The dir and itemtype strings are
	 * shared with the source items, not duplicated.
	 */
	public static UpdateModel getUpdateModel(ArrayList<Item> list) {
		if (list == null) {
			return null;
		}

		UpdateModel model = new UpdateModel();
		model.items = new ArrayList<UpdateModel.UpdateItem>();

		for (RoomItemM.Item item : list) {
			UpdateModel.UpdateItem updateItem = new UpdateModel.UpdateItem();

			updateItem.itemno = item.itemno;
			updateItem.gridx = item.gridx;
			updateItem.gridy = item.gridy;
			updateItem.gridz = item.gridz;
			updateItem.dir = item.dir;
			updateItem.islock = item.islock;
			updateItem.itemtype = item.itemtype;
			updateItem.soundno = item.soundno;
			updateItem.sdchksum = item.sdchksum;

			model.items.add(updateItem);
		}

		return model;
	}

	public static class CoordiThumb extends ColonyBindResultModel {
		private static final long serialVersionUID = -8744657383813601110L;

		public int coordseq;
		public String photopath;
	}

	/**
	 * coordicnt appears both here and in CoordiInfo; the list adds paging fields and the page's
	 * thumbnails.
	 */
	public static class CoordiList extends ColonyBindResultModel {
		private static final long serialVersionUID = 4792100498862701464L;

		public String order;
		public int rowno;
		public int rowcnt;
		public int coordicnt;
		public ArrayList<CoordiThumb> coordinatelist;
	}

	public static class CoordiInfo extends ColonyBindResultModel {
		private static final long serialVersionUID = -2301235158133847804L;

		public int maxcnt;
		public int freecnt;
		public int maxfreecnt;
		public int coordicnt;
		public int price;
	}
}
