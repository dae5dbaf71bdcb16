/*
 * Groups the response models for saved coordinations. CoordiInfo holds counts, and CoordiSeq holds
 * the sequence an add returns. CoordiDetail holds one coordination's face parts and worn items,
 * reusing AvatarM's Face and Item. CoordList holds a page of thumbnails with its paging fields.
 */
package kr.elbeza.minime.service.useritem;

import java.util.ArrayList;

import kr.elbeza.minime.common.model.ColonyBindResultModel;
import kr.elbeza.minime.service.userinfo.AvatarM;

public class CoordinationM extends ColonyBindResultModel {
    private static final long serialVersionUID = -3074255914097347297L;

    public static class CoordiInfo extends ColonyBindResultModel{
        private static final long serialVersionUID = 4838244099313989749L;
        public int coordicnt;
        public int maxcnt;
        public int cnt;
    }

    public static class CoordiThumb extends CoordiSeq{
        private static final long serialVersionUID = 5715074024893089074L;

        public String photopath;
        /**
         * This int coordseq hides the long coordseq inherited from CoordiSeq. A CoordiThumb read
         * through a CoordiSeq reference shows the inherited field, not this one.
         */
        public int coordseq;
        public int version;
    }

    public static class CoordiDetail extends ColonyBindResultModel{
        private static final long serialVersionUID = 8081947101525845321L;

        public ArrayList<AvatarM.Face> facepartslist;
        public ArrayList<AvatarM.Item> useritemlist;

    }

    public static class CoordiSeq extends ColonyBindResultModel{
        private static final long serialVersionUID = -5749379631926573935L;

        public long coordseq;
    }

    public static class CoordList extends ColonyBindResultModel{
        private static final long serialVersionUID = -8556268291755760615L;

        public int coordicnt;
        public int rowcnt;
        public int rowno;
        public ArrayList<CoordiThumb> coordinatelist;
        public String order;
    }
}
