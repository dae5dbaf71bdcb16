/*
 * Defines the response shapes for RecipeThread's recipe and cooking-skill RPC calls: paged public
 * recipe lists, recipe info with its cooker, foods and seeds, unlock conditions for recipes and
 * skills, and the player's own skill list. Every nested type extends ColonyBindResultModel and
 * carries public fields. RecipeList nests ConditionList and RecipeInfo, and SkillList nests
 * SkillConditionList, so one list reply holds each entry's details. RecipePublicList can fold a
 * later page into an earlier one through addData.
 */
package kr.elbeza.minime.service.recipe;

import java.util.List;

import kr.elbeza.minime.common.model.ColonyBindResultModel;

public class RecipeM extends ColonyBindResultModel{


    private static final long serialVersionUID = 2506318377746748475L;

    /**
     * Result type of the recipe list call; listtype, rowcnt, rowno and order come from this file's
     * own Paging, a separate type from QuestM.Paging.
     */
    public static class RecipePublicList extends Paging{


        private static final long serialVersionUID = 2164199832938358680L;
        public int recipecnt;
        public int cookpnt;
        public List<RecipeList> datas;

        /**
         * Merges a later page into this one: recipecnt, cookpnt and the four paging fields are
         * overwritten with those of others, while others.datas is appended. For example, with 20
         * entries here and a page of 10 in others, datas ends with 30 entries and rowno, order,
         * rowcnt and listtype take the values from others.
         */
        public void addData(RecipePublicList others){
            this.recipecnt = others.recipecnt;
            this.cookpnt = others.cookpnt;
            // Both this.datas and others.datas must be non-null, or addAll throws
            // NullPointerException.
            this.datas.addAll(others.datas);

            this.listtype = others.listtype;
            this.rowno = others.rowno;
            this.order = others.order;
            this.rowcnt = others.rowcnt;
        }
    }

    /**
     * Result type of the recipe condition call, and also nested in RecipeList as conditioninfo.
     */
    public static class ConditionList  extends ColonyBindResultModel{

        public String itemname;

        private static final long serialVersionUID = -3517803546090405450L;
        public int count;
        public int needcookpnt;
        public int stomachpoint;
        public int category;
        public boolean islock;
        public int recipeid;
        public List<Condition> conditions;

    }
    /**
     * One unlock requirement with its text and whether it is met; shared by ConditionList and
     * SkillConditionList.
     */
    public static class Condition extends ColonyBindResultModel{

        private static final long serialVersionUID = 2471190831426692917L;
        public String desc;
        public boolean clear;
    }

    public static class RecipeList extends ColonyBindResultModel{


        private static final long serialVersionUID = 3232985371063231307L;
        public int stomachpoint;
        public int itemno;
        public String itemtype;
        public ConditionList conditioninfo;
        public String fname;
        public int pngchksum;
        public RecipeInfo recipeinfo;
        public int recipeid;
        public boolean islock;
        public int disptype;
        public int category;
        public int order;
        public int needlevel;
        public boolean ismaster;
        public boolean cancook;
    }
    /**
     * Result type of the recipe info call and the recipeinfo part of each RecipeList entry; it
     * links the cooker and the foods, and each food may carry a seed.
     */
    public static class RecipeInfo extends ColonyBindResultModel {


        private static final long serialVersionUID = 2278790724040123813L;
        public int itemno;
        public String itemname;
        public boolean cangetcookpnt;
        public String itemtype;
        public Cooker cooker;
        public int stomachpoint;
        public int count;
        public int pngchksum;
        public List<Food> foods;

    }

    public static class Cooker  extends ColonyBindResultModel{


        private static final long serialVersionUID = -2191813860862796569L;
        public int itemno;
        public String itemname;
        public String itemtype;
        public int cookertype;
        public int pngchksum;
        public int count;
        public int price;
    }

    public static class Food  extends ColonyBindResultModel{

        private static final long serialVersionUID = -4611428734483986743L;
        public int itemno;
        public String itemname;
        public String itemtype;
        public int count;
        public int pngchksum;
        public String type;
        public int decrement;
        public Seed seed;
        public int price;
    }

    public static class Seed extends ColonyBindResultModel{

        private static final long serialVersionUID = -6197546455603938395L;

        public int itemno;
        public String itemtype;
        public int price;
        public String itemname;
        public int pngchksum;

    }

    /**
     * Result type of the skill list call; unlike RecipePublicList it has no paging fields and no
     * merge method.
     */
    public static class SkillPublicList extends ColonyBindResultModel{


        private static final long serialVersionUID = -4017863180970172826L;
        public int cookpnt;
        public int recipecnt;
        public List<SkillList> datas;

    }

    public static class SkillList extends  ColonyBindResultModel{


        private static final long serialVersionUID = 583187842749776947L;
        public String fname;
        public String skilltitle;
        public int pngchksum;
        public int skillid;
        public boolean ismaster;
        public String skillinfo;
        public boolean islock;
        public SkillConditionList conditioninfo;
        public int needlevel;
    }

    public static class SkillConditionList extends ColonyBindResultModel{



        private static final long serialVersionUID = -5255056089578224495L;
        public String skillinfo;
        public String skilltitle;
        public int skillid;
        public boolean islock;
        public int needcookpnt;
        public int needlevel;
        public List<Condition> conditions;

    }
    /**
     * Result type of the player's skill list call, wrapping one SkillMyList entry per skill id
     * with its resultcnt.
     */
    public static class SkillMyPublicList extends ColonyBindResultModel{

        private static final long serialVersionUID = 129682797685611779L;
        public List<SkillMyList> list;

    }

    public static class SkillMyList extends ColonyBindResultModel{


        private static final long serialVersionUID = 5485785162570547006L;
        public int skillid;
        public int resultcnt;

    }

    public static class Paging extends ColonyBindResultModel {

        private static final long serialVersionUID = 8433305118747806222L;
        public String listtype;
        public int rowcnt;
        public long rowno;
        public String order;
    }
}
