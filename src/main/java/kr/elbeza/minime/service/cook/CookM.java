/*
 * Declares the response models for the cooking RPCs. CookProcPublic is the class CookThread passes
 * to postRpcData for the proc call. It groups one instance each of Ingredient (the food used),
 * Dish (the resulting food), CookProc, Point and Cooker. Each nested model extends
 * ColonyBindResultModel except Paging.
 */
package kr.elbeza.minime.service.cook;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class CookM extends ColonyBindResultModel {

    private static final long serialVersionUID = 4755439634316609571L;

    /**
     * Target class for the /rpc/cook/proc response; each field corresponds to one nested object of
     * the reply.
     */
    public static class CookProcPublic extends ColonyBindResultModel {
        private static final long serialVersionUID = 568078835734342572L;
        /**
         * The ingredient consumed, typed as Ingredient, while resultfood below uses the richer
         * Dish.
         */
        public Ingredient  food;
        public Dish        resultfood;
        /**
         * The cooking step's data: coordinates, action and direction strings, and checksums.
         */
        public CookProc    cookproc;
        public Point       point;
        public Cooker      cooker;
    }

    public static class Ingredient extends ColonyBindResultModel {
        private static final long serialVersionUID = -7950349287529549548L;
        public String fname;
        public String itemtype;
        public int    itemno;
        public int    count;
        public int    cbfchksum;
        public int    pngchksum;
    }

    public static class Dish extends ColonyBindResultModel {
        private static final long serialVersionUID = 8276549800885837736L;
        public String       fname;
        public String       itemname;
        public String       itemtype;
        public int          itemno;
        public int          count;
        public int          cbfchksum;
        public int          pngchksum;
        public int          stomachpoint;
        public boolean      isfood;
    }

    public static class CookProc extends ColonyBindResultModel {
        private static final long serialVersionUID = -5138575220956329929L;
        public int    destx0;
        public int    desty0;
        public int    destx2;
        public int    desty2;
        public String act1;
        public String act2;
        public String effect3;
        public String act3;
        /**
         * These two checksums are held as short, while every other checksum in these models is an
         * int.
         */
        public short act3cbfchksum;
        public short eft3cbfchksum;
        public String act4;
        public String dir1;
        public String dir3;
        public String dir4;
        public int putx;
        public int puty;
        public int putz;
    }

    public static class Cooker extends ColonyBindResultModel {
        private static final long serialVersionUID = -8848349985406255614L;
        public int    itemno;
        public int    cookertype;
        public int    cbfchksum;
        public String itemtype;
    }

    /**
     * Point values returned with the proc result.
     */
    public static class Point extends ColonyBindResultModel {
        private static final long serialVersionUID = 6144295990916779921L;
        public int    rate;
        public int cookpoint;
        public int presentpoint;
    }
    
    /**
     * Plain holder without the ColonyBindResultModel base, with sort order, sort type and
     * row-based paging fields.
     */
    public static class Paging {
        public String order;
        public String ordertype;
        public long   rowno;
        public int    rowcnt;
    }

}
