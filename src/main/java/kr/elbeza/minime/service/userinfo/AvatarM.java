/*
 * Holds an avatar's face parts, worn items and four long update values, plus a PhotoShare model
 * carrying a ticket count. getUpdateModel turns a Face list and coded item strings into an
 * UpdateItemModel. Each Face becomes a FaceParts without its name, and each string is parsed into
 * an Item whose orderidx keeps its list position.
 */
package kr.elbeza.minime.service.userinfo;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class AvatarM extends ColonyBindResultModel{
    private static final long serialVersionUID = -1347213190994144665L;

    public static class Face extends ColonyBindResultModel{
        private static final long serialVersionUID = 1375217583303357144L;
        /** 칼라 인덱스 */
        public int coloridx;
        /** 아이템명 */
        public String itemname;
        /** 아이템 고유번호  */
        public int itemno;
        public String itemtype;
    }

    public static class Item extends ColonyBindResultModel{
        private static final long serialVersionUID = 2420020724979637388L;
        public int cbfchksum;
        public String fname;
        public String itemname;
        public int itemno;
        public int pngchksum;
        public String itemtype;
        public String weatherTag;
    }

    public ArrayList<Face> facepartslist;
    public ArrayList<Item> useritemlist;
    public int mid;
    public long updatebath;
    public long updatesleep;
    public long updatestomach;
    public long updatetoilet;

    /**
     * Builds a new UpdateItemModel from both inputs independently. A null input leaves its field
     * null, while an empty list gives an empty field.
     */
    public static UpdateItemModel getUpdateModel(ArrayList<Face> facepartslist, ArrayList<String> items){
        UpdateItemModel model = new UpdateItemModel();

        if(facepartslist != null){
            model.faceitems = new ArrayList<UpdateItemModel.FaceParts>();
            for(int i=0; i<facepartslist.size(); i++){
                Face face = facepartslist.get(i);
                UpdateItemModel.FaceParts faceparts = new UpdateItemModel.FaceParts();
                faceparts.coloridx = face.coloridx;
                faceparts.itemno = face.itemno;
                faceparts.itemtype = face.itemtype;
                model.faceitems.add(faceparts);
            }
        }

        if(items != null){
            model.items = new ArrayList<UpdateItemModel.Item>();
            for(int i=0; i<items.size(); i++){
                // "itemno_itemtype" 형식
                String[] token = items.get(i).split("_");
                UpdateItemModel.Item item = new UpdateItemModel.Item();
                item.orderidx = i;
                // Each entry must be "number_type". For example, "1203_hair" at index 2 gives
                // orderidx 2, itemno 1203 and itemtype "hair". Parts after a second underscore are
                // dropped. A string with no underscore throws ArrayIndexOutOfBoundsException at
                // token[1], and a non-numeric first part throws NumberFormatException.
                item.itemno = Integer.parseInt(token[0]);
                item.itemtype = token[1];
                model.items.add(item);
            }
        }
        return model;
    }

    /**
     * Unlike the other nested models it extends nothing here and has no serialVersionUID; its
     * fields are filled by getUpdateModel.
     */
    public static class UpdateItemModel{
        public ArrayList<FaceParts> faceitems;
        public ArrayList<Item> items;

        public static class FaceParts{
            public int coloridx;
            public int itemno;
            public String itemtype;
        }
        public static class Item{
            public int orderidx;
            public int itemno;
            public String itemtype;
        }
    }

    public static class PhotoShare extends ColonyBindResultModel{
        private static final long serialVersionUID = -5106533327457889452L;
        public int ticketcnt;
    }

}
