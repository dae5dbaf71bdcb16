/*
 * Holds in-memory palettes of color tables for facial parts and the body, one list per part, all
 * filled by the constructor through addColorTable in a fixed order that fixes each entry's index.
 * Each table is a string-keyed map of ints, and each subclass fills its own keys, one of which
 * serves as the part's representative key. retrieveColorTables returns a part's list itself,
 * retrieveRepColorTables and getColorTable scan for the representative key, and getColorTables
 * turns a part-to-index selection into tables. HAIR_COLOR has no list, so adding one does nothing
 * and lookups for it give null or an empty list.
 */
package kr.elbeza.minime.vector.colonian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ColonianColorSet {

    /**
     * Shared object returned by getInstance; stays null until the first getInstance call creates
     * it.
     */
    private static volatile ColonianColorSet instance = null;
    public static ColonianColorSet getInstance()
    {
        // The first call builds the set, which runs the whole constructor; later calls return that
        // same object. The constructor is public too, so other code can still build separate sets.
        if (instance==null) {
            instance = new ColonianColorSet();
        }

        return instance;
    }

    /**
     * Each list keeps insertion order, and that position is the index getColorTables expects and
     * the order getColorTable reports values in. The fields are public, and retrieveColorTables
     * hands out these same objects, so changes through either path affect every user of the set.
     */
    public ArrayList<ColorTable> mEyebrowColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mEyeColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mMouthColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mCheekColors = new ArrayList<ColorTable>();
    public ArrayList<ColorTable> mBodyColors = new ArrayList<ColorTable>();

    /**
     * The order of calls below is the index order of each list: 18 eyebrow, 23 eye, 19 mouth, 20
     * cheek and 23 body tables. Inserting or reordering a call shifts every later index of that
     * part.
     */
    public ColonianColorSet() {

        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2828327));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10132123));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15066602));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(7492679));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(11031861));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15245910));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10161438));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(15690362));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16764879));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16238592));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16767550));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(16776351));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2974501));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(4108838));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(10747789));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(78696));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(2254248));
        addColorTable(BODY_COLOR_TYPES.EYEBROW_COLOR, new EyebrowColor(6992106));

        // Each eye table stores its first argument under EYcA and its second under EYcB. Only EYcB
        // is read by the lookups below; for example, the first table contributes 4995631.
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(2956310,4995631));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(4792343,7683628));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7683628,11169623));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8141080,13409889));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(5963785,10682374));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8323102,16254265));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(11142231,15992451));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(15138928,16745101));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(8862774,16686988));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(10682374,15744002));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(15556146,16555820));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(16756514,16771167));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(6507031,8232508));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(2251577,7842649));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7577685,13229962));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(1795947,11331241));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(674892,1929842));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(106378,1501896));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(11878,23493));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(26259,46332));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(4475265,7179963));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(3243921,8501190));
        addColorTable(BODY_COLOR_TYPES.EYE_COLOR, new EyeColor(7939754,13533920));

        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(10682374));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(15138928));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16738692));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16758202));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16540731));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(16106587));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(14876574));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(11331241));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(8232508));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(5346632));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(23493));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(46332));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(8038358));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(12178399));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(15123347));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(9732734));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(13333607));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(7030342));
        addColorTable(BODY_COLOR_TYPES.MOUTH_COLOR, new MouthColor(1835283));

        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16380647));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16769702));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(13409889));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(15967616));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16757683));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16737653));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16254265));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16079671));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16750848));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16758886));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(16710575));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(14541443));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(8232508));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(7559197));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(11393223));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(9416143));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(4342338));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(5514295));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(13927345));
        addColorTable(BODY_COLOR_TYPES.CHEEK_COLOR, new CheekColor(10782334));

        // Body tables store four values, under BcA to BcD in argument order. Only BcA, the first
        // argument, is read by the lookups below.
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15657445,14537164,13550270,8877940));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16308434,15447467,13670546,9720914));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15385783,14069409,12096392,7028528));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(13018771,12096897,10386794,5190953));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15191733,14269599,12560012,5520677));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15843228,15051393,13736553,7618335));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15635855,14710647,13399413,9324359));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(12593474,9837114,7806781,5312555));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(5390143,4338226,3352873,2497821));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(11302468,9724466,8213034,4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9198640,8015397,5846809,4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(7295287,6373928,4861974,4530702));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(8151364,7362109,6178870,6178870));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16616482,15036965,15036965,9653804));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(15775805,14850611,12879153,12879153));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(16645246,15263095,13749090,9340477));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(11974705,10197807,9342009,6183460));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(6196330,5207896,4744781,3098930));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(8257405,7332463,5620821,4171071));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(14939120,12964817,12108223,12108223));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(2457783,1929369,1858162,1131343));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9489361,8107191,7381152,7381152));
        addColorTable(BODY_COLOR_TYPES.BODY_COLOR, new BodyColor(9865647,8682398,7630227,7630227));
    }

    /**
     * Routes the table to the list for its part. HAIR_COLOR, and a null type, match no list
     * branch, so the table is dropped without error. The table's own keys are not checked against
     * the type.
     */
    public void addColorTable(BODY_COLOR_TYPES type, ColorTable colorTable)
    {
        if (type== BODY_COLOR_TYPES.HAIR_COLOR) {}
        else if (type== BODY_COLOR_TYPES.EYEBROW_COLOR) { mEyebrowColors.add(colorTable); }
        else if (type== BODY_COLOR_TYPES.EYE_COLOR) { mEyeColors.add(colorTable); }
        else if (type== BODY_COLOR_TYPES.MOUTH_COLOR) { mMouthColors.add(colorTable); }
        else if (type== BODY_COLOR_TYPES.CHEEK_COLOR) { mCheekColors.add(colorTable); }
        else if (type== BODY_COLOR_TYPES.BODY_COLOR) { mBodyColors.add(colorTable); }
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's add or remove changes the set.
     * HAIR_COLOR gives null here, while retrieveRepColorTables gives an empty list.
     */
    public ArrayList<ColorTable> retrieveColorTables(BODY_COLOR_TYPES type)
    {
        if (type== BODY_COLOR_TYPES.HAIR_COLOR) {return null;}
        else if (type== BODY_COLOR_TYPES.EYEBROW_COLOR) { return mEyebrowColors; }
        else if (type== BODY_COLOR_TYPES.EYE_COLOR) { return mEyeColors; }
        else if (type== BODY_COLOR_TYPES.MOUTH_COLOR) { return mMouthColors; }
        else if (type== BODY_COLOR_TYPES.CHEEK_COLOR) { return mCheekColors; }
        else if (type== BODY_COLOR_TYPES.BODY_COLOR) { return mBodyColors; }

        return null;
    }

    /**
     * Builds a new list holding only those tables of the part whose map contains that part's
     * representative key. Every subclass constructor puts its key, so all tables added by the
     * constructor pass. A plain ColorTable added without the key is left out.
     */
    public ArrayList<ColorTable> retrieveRepColorTables(BODY_COLOR_TYPES type)
    {
        ArrayList<ColorTable> colorTables = new ArrayList<ColorTable>();
        if (type== BODY_COLOR_TYPES.HAIR_COLOR) {return colorTables;}
        else if (type== BODY_COLOR_TYPES.EYEBROW_COLOR) {
            for (ColorTable colorTable : mEyebrowColors) {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet()) {
                    // Scanning the entries and stopping at the first match works like a
                    // containsKey check, so each table is added at most once.
                    if (entry.getKey().equals("EWcA")) {
                        colorTables.add(colorTable);
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.EYE_COLOR) {
            for (ColorTable colorTable : mEyeColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    if (entry.getKey().equals("EYcB")) {
                        colorTables.add(colorTable);
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.MOUTH_COLOR) {
            for (ColorTable colorTable : mMouthColors) {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet()) {
                    if (entry.getKey().equals("MTcA")) {
                        colorTables.add(colorTable);
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.CHEEK_COLOR) {
            for (ColorTable colorTable : mCheekColors) {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet()) {
                    if (entry.getKey().equals("CKcA")) {
                        colorTables.add(colorTable);
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.BODY_COLOR) {
            for (ColorTable colorTable : mBodyColors) {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet()) {
                    if (entry.getKey().equals("BcA")) {
                        colorTables.add(colorTable);
                        break;
                    }
                }
            }
        }

        return colorTables;
    }


    public ArrayList<Integer> getColorTable(int colorTableIdx)
    {
        // The range check uses the enum's declaration position, from 0 to 5, and not getValue. For
        // example, 4 selects MOUTH_COLOR although its value is 5, 5 selects HAIR_COLOR and gives
        // an empty list, and 6 or -1 gives null.
        if (colorTableIdx<0 || colorTableIdx>=BODY_COLOR_TYPES.values().length)
        {
            return null;
        }

        BODY_COLOR_TYPES bodyColorType = BODY_COLOR_TYPES.values()[colorTableIdx];
        return getColorTable(bodyColorType);
    }

    /**
     * Collects, in list order, the representative value of each table of the part: EWcA, EYcB,
     * MTcA, CKcA or BcA. A table without the key adds nothing, so positions here can drift from
     * list indices. HAIR_COLOR yields an empty list.
     */
    public ArrayList<Integer> getColorTable(BODY_COLOR_TYPES type)
    {
        ArrayList<Integer> colorList = new ArrayList<Integer>();

        if (type== BODY_COLOR_TYPES.HAIR_COLOR) {}
        else if (type== BODY_COLOR_TYPES.EYEBROW_COLOR) {
            for (ColorTable colorTable : mEyebrowColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("EWcA"))
                    {
                        // Looking up the key again gives the same Integer as entry.getValue(). The
                        // value came from an autoboxed int put, so it is not null.
                        colorList.add(colorTable.mColors.get(key));
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.EYE_COLOR) {
            for (ColorTable colorTable : mEyeColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("EYcB"))
                    {
                        colorList.add(colorTable.mColors.get(key));
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.MOUTH_COLOR) {
            for (ColorTable colorTable : mMouthColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("MTcA"))
                    {
                        colorList.add(colorTable.mColors.get(key));
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.CHEEK_COLOR) {
            for (ColorTable colorTable : mCheekColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("CKcA"))
                    {
                        colorList.add(colorTable.mColors.get(key));
                        break;
                    }
                }
            }
        }
        else if (type== BODY_COLOR_TYPES.BODY_COLOR) {
            for (ColorTable colorTable : mBodyColors)
            {
                for (Map.Entry<String, Integer> entry : colorTable.mColors.entrySet())
                {
                    String key = entry.getKey();
                    if (key.equals("BcA"))
                    {
                        colorList.add(colorTable.mColors.get(key));
                        break;
                    }
                }
            }
        }

        return colorList;
    }

    /**
     * Returns one table per map entry, taken from the part's list at the given index. A negative
     * index or HAIR_COLOR is skipped, so the result can be shorter than the map. For example,
     * {EYE_COLOR=2, HAIR_COLOR=-1} gives just the third eye table. The result follows the
     * HashMap's iteration order, not enum order.
     */
    public ArrayList<ColorTable> getColorTables(HashMap<BODY_COLOR_TYPES, Integer> colorIndices)
    {
        ArrayList<ColorTable> colorTables = new ArrayList<ColorTable>();
        for (Map.Entry<BODY_COLOR_TYPES,Integer> entry : colorIndices.entrySet())
        {
            BODY_COLOR_TYPES type = entry.getKey();
            // Same value as entry.getValue(). A null value throws NullPointerException when
            // unboxed in the comparison below.
            Integer idx = colorIndices.get(type);

            // Only negative indices are filtered. An index at or above the list size makes
            // ArrayList.get throw IndexOutOfBoundsException.
            if (idx<0) {continue;}

            if (type== BODY_COLOR_TYPES.HAIR_COLOR) {continue;}
            else if (type== BODY_COLOR_TYPES.EYEBROW_COLOR) { colorTables.add(mEyebrowColors.get(idx)); }
            else if (type== BODY_COLOR_TYPES.EYE_COLOR) { colorTables.add(mEyeColors.get(idx)); }
            else if (type== BODY_COLOR_TYPES.MOUTH_COLOR) { colorTables.add(mMouthColors.get(idx)); }
            else if (type== BODY_COLOR_TYPES.CHEEK_COLOR) { colorTables.add(mCheekColors.get(idx)); }
            else if (type== BODY_COLOR_TYPES.BODY_COLOR) { colorTables.add(mBodyColors.get(idx)); }
        }

        return colorTables;
    }



    public enum BODY_COLOR_TYPES
    {
        /**
         * The int values are not consecutive (4, 6 and 7 are unused), and they are distinct from
         * the positions used by getColorTable(int). Adding or reordering constants changes what
         * each int index selects there.
         */
        BODY_COLOR(0), EYEBROW_COLOR(1), EYE_COLOR(2), CHEEK_COLOR(3), MOUTH_COLOR(5), HAIR_COLOR(8);

        /**
         * Fixed per constant by the enum constructor; exposed only through getValue.
         */
        private final int value;
        private BODY_COLOR_TYPES(int value) { this.value = value; }
        public int getValue() { return value; }
    }

    /**
     * Each default is a small int that lies within the bounds of its part's list as the
     * constructor fills it. For example, 0x10 is 16 and the mouth list holds 19 tables. The hair
     * default is -1, a negative number that getColorTables skips.
     */
    public static final int DEFAULT_MOUTH_COLOR = 0x10;
    public static final int DEFAULT_EYE_COLOR = 0x02;
    public static final int DEFAULT_HAIR_COLOR = -1;
    public static final int DEFAULT_CHEEK_COLOR = 0x03;
    public static final int DEFAULT_EYEBROW_COLOR = 0x04;
    public static final int DEFAULT_BODY_COLOR = 0x02;

    /**
     * Stores three values under HcA, HcB and HcC. addColorTable drops tables passed with
     * HAIR_COLOR, so such a table cannot enter any list through it.
     */
    public class HairColor extends ColorTable {
        public HairColor(int color1, int color2, int color3) {
            super();
            mColors.put("HcA", color1);
            mColors.put("HcB", color2);
            mColors.put("HcC", color3);
        }
    }

    /**
     * These are inner, non-static classes, so each instance is tied to an enclosing set. The
     * constructor can create them through its implicit this, but outside code needs an existing
     * set to build one.
     */
    public class EyebrowColor extends ColorTable
    {
        public EyebrowColor(int color) {
            super();
            mColors.put("EWcA", color);
        }
    }

    /**
     * The two values go under EYcA and EYcB. The lookups treat EYcB as the representative value.
     */
    public class EyeColor extends ColorTable
    {
        public EyeColor(int color1, int color2) {
            super();
            mColors.put("EYcA", color1);
            mColors.put("EYcB", color2);
        }
    }

    /**
     * Holds one value under MTcA, the key that the mouth lookups scan for.
     */
    public class MouthColor extends ColorTable
    {
        public MouthColor(int color) {
            super();
            mColors.put("MTcA", color);
        }
    }

    /**
     * Holds one value under CKcA, the key that the cheek lookups scan for.
     */
    public class CheekColor extends ColorTable
    {
        public CheekColor(int color) {
            super();
            mColors.put("CKcA", color);
        }
    }

    /**
     * Holds four values under BcA, BcB, BcC and BcD, in argument order. Only BcA is used as the
     * representative value.
     */
    public class BodyColor extends ColorTable
    {
        public BodyColor(int color1, int color2, int color3, int color4) {
            super();
            mColors.put("BcA", color1);
            mColors.put("BcB", color2);
            mColors.put("BcC", color3);
            mColors.put("BcD", color4);
        }
    }

    /**
     * Base for all part tables. The map starts empty, and each subclass constructor fills it after
     * super() returns. The map is public and mutable, so keys added or removed later change what
     * the lookups find.
     */
    public class ColorTable {
        public HashMap<String, Integer> mColors = new HashMap<String, Integer>();
    }
}
