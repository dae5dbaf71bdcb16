package kr.elbeza.minime;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.os.Build;

/**
 * Values shared by the whole client: the screens and native layers, item types, the screen
 * metrics every layout is scaled by, and the device information sent with logs.
 */
public class PC_Variables {

	/** Screens of AvatarActivity; each is shown by the UI handler made for it. */
	public enum ScreenId {
		NONE, PLANET, PLANET_EDIT, PLANET_FACE, PLANET_CHANGE_COSTUME, ROOM, ROOM_EDIT, ROOM_FACE,
		ROOM_CHANGE_COSTUME, GACHA_SHOP, LUCKYBAG_SHOP, FB_GACHA, GALAXY_MAP, INTRO, SELECT_COLONIAN,
		TUTORIAL, FASHION_SHOP, PLANT, CAMERA_OVERLAY, CONTEST_ENTRY_LIST, SCENE_GENERAL_SHOP,
		SCENE_GUMBALL_TICKET_SHOP, SCENE_MARKET, SCENE_STYLEBOOK, SCENE_PLANET_STYLEBOOK,
		SCENE_CARD_BOOK, SCENE_PING_PONG, SCENE_RENTAL_FINISH, SCENE_FAM_GROUP,
		SCENE_FAM_GROUP_CREATE, SCENE_FAM_GROUP_DETAIL_EDIT, SCENE_FAM_GROUP_SETTING
	}

	/** Native scenes (layers) under the screens; screens of one layer share its scene. */
	public enum LayerId {
		NONE, PLANET, ROOM, CHANGE_COSTUME, FACE, SCENE_RENTAL_FINISH, SELECT_COLONIAN, TUTORIAL,
		GACHA_SHOP, LUCKYBAG_SHOP, CONTEST_ENTRY, CONTEST_RESULT, CONTEST_ENTRY_LIST,
		COMPOSE_ITEM_SELECT, FRIEND_GACHA_SHOP, GALAXY_MAP, INTRO, FASHION_SHOP, SCENE_FAM_GROUP,
		SCENE_INDEPENDENCE_EVENT, SCENE_STYLEBOOK, SCENE_PLANET_STYLEBOOK, CAMERA_OVERLAY,
		SCENE_MARKET, SCENE_ILLUST_CARD_BOOK, SCENE_PING_PONG_MAIN
	}

	public enum ITEM_TYPE {
		PLANET_ITEM, PLANET_TREE_HARVEST, ROOM_ITEM_INTERIOR, ROOM_ITEM_OTHER, ROOM_ITEM_PLANT, USER_ITEM
	}

	public enum FoodAction {
		EAT, MAKE, RECIPEGET, SKILLGET
	}

	/** The layer a screen is drawn on. Screens with no scene of their own (the shops the
	 * handler enters itself) have none. */
	public static LayerId getLayerId(ScreenId screenId) {
		switch (screenId) {
		case PLANET:
		case PLANET_EDIT:
		case PLANT:
			return LayerId.PLANET;
		case ROOM:
		case ROOM_EDIT:
			return LayerId.ROOM;
		case PLANET_CHANGE_COSTUME:
		case ROOM_CHANGE_COSTUME:
			return LayerId.CHANGE_COSTUME;
		case PLANET_FACE:
		case ROOM_FACE:
			return LayerId.FACE;
		case GACHA_SHOP:
			return LayerId.GACHA_SHOP;
		case LUCKYBAG_SHOP:
			return LayerId.LUCKYBAG_SHOP;
		case FB_GACHA:
			return LayerId.FRIEND_GACHA_SHOP;
		case GALAXY_MAP:
			return LayerId.GALAXY_MAP;
		case INTRO:
			return LayerId.INTRO;
		case SELECT_COLONIAN:
			return LayerId.SELECT_COLONIAN;
		case TUTORIAL:
			return LayerId.TUTORIAL;
		case FASHION_SHOP:
			return LayerId.FASHION_SHOP;
		case CAMERA_OVERLAY:
			return LayerId.CAMERA_OVERLAY;
		case CONTEST_ENTRY_LIST:
			return LayerId.CONTEST_ENTRY_LIST;
		case SCENE_MARKET:
			return LayerId.SCENE_MARKET;
		case SCENE_STYLEBOOK:
			return LayerId.SCENE_STYLEBOOK;
		case SCENE_PLANET_STYLEBOOK:
			return LayerId.SCENE_PLANET_STYLEBOOK;
		case SCENE_CARD_BOOK:
			return LayerId.SCENE_ILLUST_CARD_BOOK;
		case SCENE_PING_PONG:
			return LayerId.SCENE_PING_PONG_MAIN;
		case SCENE_RENTAL_FINISH:
			return LayerId.SCENE_RENTAL_FINISH;
		case SCENE_FAM_GROUP:
		case SCENE_FAM_GROUP_CREATE:
		case SCENE_FAM_GROUP_DETAIL_EDIT:
		case SCENE_FAM_GROUP_SETTING:
			return LayerId.SCENE_FAM_GROUP;
		default:
			return LayerId.NONE;
		}
	}

	/** Screen metrics in pixels; the layouts are drawn for a 640 px wide screen. */
	public static class DisplayMetrics extends android.util.DisplayMetrics {
		public int screenWidth;
		public int screenHeight;
		public int statusBarHeight;
	}

	public static class MyDisplayMetrics extends DisplayMetrics {
	}

	public static DisplayMetrics displayMetrics;

	/** Shop grids: items on one line, and group icons on one page. */
	public static int commonShopItemsPerLine = 4;
	public static int commonShopGroupItems = 4;

	/**
	 * The metrics, read once from the first context given. With a null context, whatever was read
	 * before (null when nothing was).
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (displayMetrics == null && context != null) {
			DisplayMetrics m = new MyDisplayMetrics();
			if (context instanceof Activity)
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(m);
			else
				m.setTo(context.getResources().getDisplayMetrics());
			m.screenWidth = m.widthPixels;
			m.screenHeight = m.heightPixels;
			int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (id > 0)
				m.statusBarHeight = context.getResources().getDimensionPixelSize(id);
			displayMetrics = m;
		}
		return displayMetrics;
	}

	/** Scales a 64 px portrait to a thumbnail of the given size (320 px screen units), mirrored
	 * as PortraitView shows it. */
	public static Matrix getCustomProtraitMatrix(int size) {
		int vLen = (int) ((size - 1) * getDisplayMetrics(null).screenWidth / 320.0f);
		float ratio = vLen / 64.f;
		Matrix matrix = new Matrix();
		matrix.setScale(-ratio, ratio);
		matrix.postTranslate(vLen, 0);
		return matrix;
	}

	/** Greys out an item image that can't be chosen. */
	public static ColorMatrixColorFilter getGrayFilter() {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return new ColorMatrixColorFilter(matrix);
	}

	public static class SystemInfo {
		public static final String DEVICE_MODEL = Build.MODEL;
		public static final String DEVICE_PRODUCT = Build.PRODUCT;
		public static final String ANDROID_SDK_VERSION = Build.VERSION.RELEASE;
		public static final int ADNROID_SDK_API_CODE = Build.VERSION.SDK_INT;
		public static final String KERNAL_VERSION = System.getProperty("os.version");
		public static final String BUILD_NO = Build.DISPLAY;
	}
}
