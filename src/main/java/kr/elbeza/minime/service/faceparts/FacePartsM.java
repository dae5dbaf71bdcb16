/*
 * Binds face-parts list replies: a page of shop items in facepartslist, plus paging and category
 * fields. It also builds the request body for a face update. getUpdateModel turns the avatar's
 * current AvatarM.Face entries into an UpdateItemModel whose faceitems carry only coloridx, itemno
 * and itemtype.
 */
package kr.elbeza.minime.service.faceparts;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.common.CommonItemM;
import kr.elbeza.minime.service.userinfo.AvatarM;

public class FacePartsM extends ColonyBindResultModel
{
    private static final long serialVersionUID = -524497729221070451L;

    public int rowno;
    public int rowcnt;
    public int totcnt;
    public String order;
    public String category;

    public ArrayList<FacePartsList> facepartslist;

    public static class FacePartsList extends CommonItemM
    {
        private static final long serialVersionUID = -7395649437057374735L;
    }

    /**
     * Carries only these three fields per part and, unlike the outer class, does not extend
     * ColonyBindResultModel.
     */
    public static class UpdateItemModel {
        public ArrayList<FaceParts> faceitems;

        public static class FaceParts {
            public int coloridx;
            public int itemno;
            public String itemtype;
        }
    }

    public static UpdateItemModel getUpdateModel(ArrayList<AvatarM.Face> oldFaceParts)
    {
        UpdateItemModel model = new UpdateItemModel();
        model.faceitems = new ArrayList<UpdateItemModel.FaceParts>();
        // The output keeps the input's order and size: an empty list gives an empty faceitems, and
        // a null list throws NullPointerException on size().
        for(int i=0; i<oldFaceParts.size(); i++) {
            AvatarM.Face old = oldFaceParts.get(i);

            UpdateItemModel.FaceParts facePartsModel = new UpdateItemModel.FaceParts();
            facePartsModel.coloridx = old.coloridx;
            facePartsModel.itemno = old.itemno;
            facePartsModel.itemtype = old.itemtype;

            model.faceitems.add(facePartsModel);
        }
        return model;
    }
}
