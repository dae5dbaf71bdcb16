/*
 * Builds relative paths to the app's resource files: item thumbnails, vector item files, UI images
 * and one sound asset. Most builders start with PocketColonyDirector's getResLangCode(), then add
 * a category folder, sometimes a numeric bucket folder, then a file stem and a suffix. The bucket
 * comes from folderGroupWithNumber, either straight from an int id or through
 * folderGroupWithString on the text before the first '_' of a name. getPathByBtype and
 * getPokeminiItemThumbPath pick a folder or builder from a type code. The class holds only
 * constants, and the language code is read again on every call, so results follow its current
 * value.
 */
package kr.elbeza.minime.utility;

import java.util.Locale;

import kr.elbeza.minime.common.PocketColonyDirector;

public class PC_ItemFolderPolicy
{

    private static String TAG = PC_ItemFolderPolicy.class.getSimpleName();
    
    /**
     * Bucket width for numbered folders: ids are grouped in runs of 250, and each folder is named
     * by the highest id it can hold.
     */
    private static final int IMAGE_FOLDER_GROUP = 250;

    /**
     * Segments ending in '/' are pasted straight before the next segment, so format strings add no
     * separator after them; URI_COMM2PATH, URI_LUCKYBAG_FUKU and URI_TREE_NAME have no slash and
     * are used where the format supplies the separator or where none is wanted.
     */
    private static final String URI_VECTOR          = "vector/";
    private static final String URI_THUMB           = "thumb/";
    private static final String URI_IMAGE           = "image/";
    private static final String URI_IMAGE2          = "image2/";
    private static final String URI_GACHA           = "gacha/";
    private static final String URI_SHOP            = "image/shop/";
    private static final String URI_COMM2           = "image2/common/";
    private static final String URI_COMM2PATH           = "image2/common";
    private static final String URI_EVENTITEM       = "eventitem/";
    private static final String URI_ITEM            = "avatar/item/";
    private static final String URI_ROOM            = "room/";
    private static final String URI_PLANET          = "planet/";
    private static final String URI_BODY            = "avatar/body/";
    private static final String URI_QUEST_MEDAL     = "quest/medal/";
    private static final String URI_QUEST_TICKET    = "quest/ticket/";
    private static final String URI_RECIPE          = "dish/";
    private static final String URI_SKILL           = "recipe/";
    private static final String URI_MSG             = "msg/";
    private static final String URI_NPC             = "image/npc/";
    private static final String URI_TUTORIAL        = "tutorial/";
    private static final String URI_LOGIN        = "login/";
    private static final String URI_MAINTENANCE        = "maintenance/";
    private static final String URI_RANKING        = "ranking/";
    private static final String URI_SHOP_NSHOP        = "shop/nshop/";
    private static final String URI_LOGINBONUS        = "loginbonus/";
    private static final String URI_LOGINSTAMP        = "loginstamp/";
    private static final String URI_SHOP_GACHATICKETSET        = "shop/gachaticketset/";
    private static final String URI_LUCKYBAY        = "luckybag/";
    private static final String URI_LUCKYBAG_FUKU        = "luckybag";
    private static final String URI_PROFILE        = "profile/";
    private static final String URI_FACEBOOK        = "facebook/";
    private static final String URI_ONETOONETALK        = "onetoonetalk/";
    private static final String URI_MAIN        = "main/";
    private static final String URI_MENUMAIN        = "menumain/";
    private static final String POPUP        = "popup/";
    private static final String NOMEDIAPATH        = ".nomedia/";
    private static final String URI_SEEDEVENT        = "seedevent/";
    private static final String URI_PROFILE_VIEW        = "profileview/";
    private static final String URI_TREE                = "tree/";
    private static final String URI_TREE_NAME            = "_tree";

    private static final String EXT_COLONIAN_BODY_FILE = ".cbf";
    private static final String EXT_THUMB_IMAGE_FILE = "@2x.png";
    private static final String EXT_LUCKYBAG_IMAGE_FILE = "_gacha@2x.png";
    private static final String EXT_THUMB_IMAGE_FILE_ONE = ".png";

    /**
     * Parses a decimal id and buckets it. Any parse failure, including null, empty or non-numeric
     * text, leaves the id at 0, which folderGroupWithNumber maps to the first folder. For example
     * "abc" and "0" both give 250, and "251" gives 500.
     */
    public static int folderGroupWithString(String value)
    {
        int aGroup = 0;
        try
        {
            aGroup = Integer.parseInt(value);
        }
        catch(Exception ignore)
        {
        }
        return folderGroupWithNumber(aGroup);
    }

    /**
     * Rounds a positive id up to the next multiple of 250; subtracting 1 before the integer
     * division keeps exact multiples in their own folder. Traced: 1 → (0/250+1)*250 = 250; 250 →
     * (249/250+1)*250 = 250; 251 → (250/250+1)*250 = 500; 1234 → (1233/250+1)*250 = 1250. Zero and
     * negative ids fall into 250.
     */
    public static int folderGroupWithNumber(int value)
    {
        if (value <= 0)
        {
            return IMAGE_FOLDER_GROUP;
        }

        return (((value-1)/IMAGE_FOLDER_GROUP)+1) * IMAGE_FOLDER_GROUP;
    }

    /**
     * Builds the vector (.cbf) path for an avatar item. The name must contain '_' because the id
     * is the text before the first '_'. With no '_', indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException. Example: "1234_hat" gives
     * "<lang>/vector/avatar/item/1250/1234_hat.cbf".
     */
    public static String itemPathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        // The whole name, id included, stays as the file stem; only the folder is derived from the
        // id.
        return String.format(Locale.getDefault(),
                         "%s/%s%s%d/%s%s",
                         PocketColonyDirector.getInstance().getResLangCode(),
                         URI_VECTOR,
                         URI_ITEM,
                         folderNumber,
                         name,
                         EXT_COLONIAN_BODY_FILE);
    }

    public static String itemImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_ITEM,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Face-part thumbnail, bucketed by the leading id like the item thumbnail but placed in
     * thumb/avatar/body/. FacePartPathWithName builds the identical string.
     */
    public static String itemFacePartPathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_BODY,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    @Deprecated
    public static String objectImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_ROOM,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Food thumbnail in thumb/dish/, bucketed from the leading id of the name; getPathByBtype uses
     * it for type "F".
     */
    @Deprecated
    public static String objectImagePathWithNameRecipe(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_RECIPE,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String objectImagePathWithName(int objectId, String name)
    {
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithNumber(objectId);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%d_%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_ROOM,
                             folderNumber,
                             objectId,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String gachaShopImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_SHOP,
                             URI_GACHA,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Returns only the bucket folder that gachaShopImagePathWithName would use, with no trailing
     * slash and no file. The name still needs an '_' because the id is cut out of it.
     */
    public static String gachaShopImagePathWithoutName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_SHOP,
                             URI_GACHA,
                             folderNumber);
    }
    /**
     * Unbucketed single-resolution image: "x" gives "<lang>/image2/common/x.png". No underscore is
     * needed in name.
     */
    public static String cameraImagePathWithName(String name)
    {


        return String.format(Locale.getDefault(),
                             "%s/%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_COMM2,
                             name,
                             EXT_THUMB_IMAGE_FILE_ONE);
    }
    /**
     * Folder holding cameraImagePathWithName's files, returned without a trailing slash.
     */
    public static String cameraImagePathWithoutName()
    {
        return String.format(Locale.getDefault(),
                             "%s/%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_COMM2PATH);
    }
    /**
     * Gacha list thumbnail under thumb/gacha/ rather than the shop's image/shop/gacha/, bucketed
     * the same way from the leading id.
     */
    public static String gachaShopListThumbImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_GACHA,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String luckybagShopImagePathWithId(int objectId)
    {
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithNumber(objectId);

        return String.format(Locale.getDefault(),
                             "%s/%s%s/%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_LUCKYBAG_FUKU,
                             folderNumber,
                             objectId,
                             EXT_LUCKYBAG_IMAGE_FILE);
    }

    public static String luckybagShopBgImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_SHOP,
                             URI_LUCKYBAY,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Planet thumbnail in thumb/planet/, bucketed from the leading id; getPathByBtype uses it for
     * type "P".
     */
    public static String planetImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_PLANET,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Builds exactly the same string as itemFacePartPathWithName.
     */
    public static String FacePartPathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_BODY,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Converts the id with String.valueOf and delegates, so both overloads give the same path for
     * the same number.
     */
    public static String questMedalImageWithId(int id)
    {

        return PC_ItemFolderPolicy.questMedalImageWithId(String.valueOf(id));
    }
    public static String questMedalImageWithId(String id)
    {

        return String.format(Locale.getDefault(),
                             "%s/%s%s%s_m%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_QUEST_MEDAL,
                             id,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String questGachaTicketImageWithId(int id)
    {

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d_gt%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_QUEST_TICKET,
                             id,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String skillImagePathWithName(String name)
    {
        String idString = name.substring(0, name.indexOf('_'));
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(idString);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%s/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_SKILL,
                             folderNumber,
                             name,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Prefixes any relative path with the language code and a slash; uri is neither checked nor
     * normalised.
     */
    public static String resourcePathWithURI(String uri)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             uri);
    }
    /**
     * Maps a type code to one of the name-based thumbnail builders above, so sName must carry its
     * id before an '_'. Any other code returns null, and a null sBtype throws NullPointerException
     * from equals. The codes differ from getPokeminiItemThumbPath, where items are "U" and unknown
     * codes give "".
     */
    public static String getPathByBtype(String sBtype, String sName)
    {
        if(sBtype.equals("R")) // 방
            return objectImagePathWithName(sName);
        else if(sBtype.equals("P")) // 행성
            return planetImagePathWithName(sName);
        else if(sBtype.equals("A")) // 코디아이템
            return itemImagePathWithName(sName);
        else if(sBtype.equals("F")) // 음식
            return objectImagePathWithNameRecipe(sName);
        else if(sBtype.equals("FP")) // 얼굴
            return itemFacePartPathWithName(sName);
        return null;
    }
    /**
     * Message file path with no bucket and no extension: the file name is appended after msg/ as
     * given.
     */
    public static String getMessgePathWithFileName(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_MSG,
                             fileName);
    }

    public static String getNpcThumbnailPathWithFileName(int groupId)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%d_npc%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_NPC,
                             groupId,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String getImagePathTutorial(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE,
                             URI_TUTORIAL,
                             "tutorial_",
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String getImagePathLoginWithFileName(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGIN,
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }
    /**
     * Same layout as the login image, but in image2/maintenance/.
     */
    public static String getImagePathMaintenanceWithFileName(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_MAINTENANCE,
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String getImagePathRanking(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             POPUP,
                             URI_RANKING,
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String getImagePathEarnDona(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE,
                             URI_SHOP_NSHOP,
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTree(String fileName)
    {
        int folderNumber = PC_ItemFolderPolicy.folderGroupWithString(fileName);

        return String.format(Locale.getDefault(),
                             "%s/%s%s%d/%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_THUMB,
                             URI_TREE,
                             folderNumber,
                             fileName,
                             URI_TREE_NAME,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Returns a bare file name with no language prefix or folder: 42 and "abc" give "42_abc.png",
     * and 42 with "" gives "42.png".
     */
    public static String getImagePathUserThumb(int u_id, String image_url)
    {
        PC_ItemFolderPolicy.folderGroupWithNumber(u_id);

        String suffix = "";
        // Only a non-empty image_url gets the '_' separator; in the else branch the suffix stays
        // empty.
        if(!"".equals(image_url))
        {
            suffix = "_" + image_url;
        }
        else
        {
            suffix = image_url;
        }

        return String.format("%d%s%s",
                             u_id,
                             suffix,
                             EXT_THUMB_IMAGE_FILE_ONE);
    }

    public static String getImagePathLoginBonusBG(int groupNum)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE,
                             URI_LOGINBONUS,
                             "bg_card_",
                             groupNum,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePathLoginStampBG(int groupNum)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGINSTAMP,
                             "bg_card_",
                             groupNum,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Takes the complete file name, extension included, because no suffix is appended here.
     */
    public static String getImagePathLoginStampBGIMG(String bgImgStr)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGINSTAMP,
                             bgImgStr);
    }

    public static String getImagePathTicketSetShopBG(int groupNum)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE,
                             URI_SHOP_GACHATICKETSET,
                             "popup_gachakenset_",
                             groupNum,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Unlike the other builders, this path starts and ends with '/' ("/<lang>/image/profile/") and
     * is formatted without an explicit Locale.
     */
    public static String getImagePathProfile()
    {
        return String.format("/%s/%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE,
                             URI_PROFILE);
    }

    public static String getFBSreenshotWithFileName(String fbPath)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_FACEBOOK,
                             fbPath,
                             EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePathCoordinateQueenStart(String fileName)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_ONETOONETALK,
                             fileName,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String loginBonusDona(int id)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%d%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGINSTAMP,
                             id,
                             "_donut",
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String loginBonusGachaTicket(int id)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%d%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGINSTAMP,
                             id,
                             "_ticket",
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String loginBonusChanceSticker(String state)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_LOGINSTAMP,
                             state,
                             "_chance_sticker",
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Fixed file names in image2/loginstamp/: cover_item here, login_stamp and time_balloon in the
     * next two builders.
     */
    public static String loginBonusItemCover()
    {
        return String.format(Locale.getDefault(),
                        "%s/%s%s%s%s",
                        PocketColonyDirector.getInstance().getResLangCode(),
                        URI_IMAGE2,
                        URI_LOGINSTAMP,
                        "cover_item",
                        EXT_THUMB_IMAGE_FILE);
    }

    public static String loginBonusStampCover()
    {
        return String.format(Locale.getDefault(),
                        "%s/%s%s%s%s",
                        PocketColonyDirector.getInstance().getResLangCode(),
                        URI_IMAGE2,
                        URI_LOGINSTAMP,
                        "login_stamp",
                        EXT_THUMB_IMAGE_FILE);
    }

    public static String loginBonusTimeBalloon()
    {
        return String.format(Locale.getDefault(),
                        "%s/%s%s%s%s",
                        PocketColonyDirector.getInstance().getResLangCode(),
                        URI_IMAGE2,
                        URI_LOGINSTAMP,
                        "time_balloon",
                        EXT_THUMB_IMAGE_FILE);
    }

    public static String loginBonusStampResultImg(String num)
    {
        return String.format(Locale.getDefault(),
                        "%s/%s%s%s%s%s",
                        PocketColonyDirector.getInstance().getResLangCode(),
                        URI_IMAGE2,
                        URI_LOGINSTAMP,
                        num,
                        "_inner_double_chance",
                        EXT_THUMB_IMAGE_FILE);
    }

    public static String mainMenuEventIconBg()
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_MAIN,
                             URI_MENUMAIN,
                             "btn_coordi_event_main_icon",
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * Same folder as mainMenuEventIconBg, but sBgStr is the whole file name and no suffix is
     * appended.
     */
    public static String mainMenuXmasEventIconBg(String sBgStr)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_MAIN,
                             URI_MENUMAIN,
                             sBgStr);
    }
    public static String profileBtnPath(String btnStr)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_COMM2,
                             URI_PROFILE_VIEW,
                             btnStr,
                             EXT_THUMB_IMAGE_FILE);
    }

    /**
     * URI_SKILL is "recipe/", so this icon and recipeIconDigital's files live in image2/recipe/.
     */
    public static String recipeIconBG()
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_SKILL,
                             "food_heart",
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String recipeIconDigital(String btnStr)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_SKILL,
                             "font/",
                             btnStr,
                             EXT_THUMB_IMAGE_FILE);
    }
    /**
     * Returns "<lang>/.nomedia/"; the trailing slash comes from NOMEDIAPATH.
     */
    public static String nomediaPath()
    {
        return String.format(Locale.getDefault(),
                             "%s/%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             NOMEDIAPATH);
    }
    public static String premiumRookieBalloon(int idx)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%d%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_MAIN,
                             URI_MENUMAIN,
                             "icon_dona_status_",
                             idx,
                             EXT_THUMB_IMAGE_FILE);
    }
    public static String seedEventBtn(String btnStr)
    {
        return String.format(Locale.getDefault(),
                             "%s/%s%s%s%s%s%s",
                             PocketColonyDirector.getInstance().getResLangCode(),
                             URI_IMAGE2,
                             URI_ROOM,
                             URI_SEEDEVENT,
                             "popup_seedevent_",
                             btnStr,
                             EXT_THUMB_IMAGE_FILE);
    }
    /**
     * Asset-relative sound path with no language code and no Locale: "x" →
     * "sounds/BGM/planet/x.mp3".
     */
    public static String assetPlanetSoundUri(String musicSrc)
    {
        return String.format("%s%s%s%s",
                             "sounds/BGM/",
                             URI_PLANET,
                             musicSrc,
                             ".mp3");
    }

    public static String getPokeminiItemThumbPath(int nBtypeId, String strImgUrl ,String strBtype)
    {

        String typePath = "";
        if(strBtype.equals("U"))//아이템
            typePath = URI_ITEM;
        else if(strBtype.equals("P"))// 행성
            typePath = URI_PLANET;
        else if(strBtype.equals("R"))//방
            typePath = URI_ROOM;
        else if(strBtype.equals("F"))//음식
            typePath = URI_RECIPE;
        else if(strBtype.equals("E"))//가꾸기 장식
            typePath = URI_ROOM;
        else if(strBtype.equals("I"))
            typePath = URI_RECIPE;
        else if(strBtype.equals("FP"))//콜로니안 얼굴 액세서리
            typePath = URI_BODY;
        else if(strBtype.equals("EI"))
            typePath = URI_EVENTITEM;
        else
            return "";

        // The bucket comes from the numeric id, as in objectImagePathWithName(int, String), so
        // strImgUrl is only the part after the id and underscore.
        int aGroup =PC_ItemFolderPolicy.folderGroupWithNumber(nBtypeId);

        return String.format("%s/%s%s%d/%d_%s%s",
                                PocketColonyDirector.getInstance().getResLangCode(),
                                URI_THUMB,
                                typePath,
                                aGroup,
                                nBtypeId,
                                strImgUrl,
                                EXT_THUMB_IMAGE_FILE);
    }
}
