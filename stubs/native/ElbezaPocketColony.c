/*
 * Stand-in for the game's native engine, libElbezaPocketColony (cocos2d-x scenes; not available):
 * every native method the Java side declares, with plain defaults. It draws nothing and keeps no
 * scene; it only sends back the scene events that let the Java flow go on, as the engine's
 * scenes would: the end of the enter transition after each scene change, the intro's close after
 * the intro scene, the second part of the intro's close after the sign-up button is disabled, a
 * planet or room loaded once its data is set, the end of each animation the Java side starts
 * (sleep, bath, toilet, a visitor's touch, cooking, the tutorial's waiting steps, a gumball's
 * turn), a dish taken in to be eaten, the end of each download it is handed (with the caller's
 * key where it gives one), and the shop list adapted and the purchase played.
 * Numbers as in jp.elbeza.pocketcolony.jni.ColonyInterfaceDef and JNIInterface.ALI_SCENE_ID.
 */
#include <jni.h>

#define J(name) Java_jp_elbeza_pocketcolony_jni_JNIInterface_##name

enum {
    SCENE_INTRO = 17,                     /* JNIInterface.ALI_SCENE_ID.INTRO */
    SET_REGIST_BTN_DISABLE = 123,         /* ALI_SET_ID */
    SET_ROOM_INFO = 68,
    SET_GACHA_TURN_COMPLETE = 62,
    SET_TOPLIST_ADAPT_START = 146,
    SET_PURCHASE_START = 151,
    T_GIVE_WATER = 44, T_TOUCH = 46, T_USE_BATHROOM = 47, T_HIDE_HUNGRY = 49, T_HARVEST = 50, T_QUEST_START = 56,
    SET_SLEEP_START = 86,
    SET_SHOWER_START = 87,
    SET_TOILET_START = 88,
    SET_ROOM_TOUCH_ACTION_START = 166,
    SET_RESERVE_COOK = 188,
    SET_FOOD_INFO_ADAPT_START = 155,
    SET_START_DATA = 222,
    ON_LOAD_COMPLETE = 0,                 /* ALSL_ACTION_ID */
    T_CONTINUE_TUTORIAL = 38,
    ON_GACHA_COMPLETE = 40,
    ON_COOK_COMPLETE = 53,
    ON_SLEEP_COMPLETE = 64,
    ON_SHOWER_COMPLETE = 65,
    ON_TOILET_COMPLETE = 66,
    ON_ROOM_READY = 122,
    ON_PLANET_READY = 123,
    ON_TOPLIST_ADAPT_COMPLETE = 102,
    ON_DOWNLOAD_COMPLETE = 104,
    ON_PURCHASE_COMPLETE = 108,
    ON_FOOD_INFO_ADAPT_COMPLETE = 112,
    ON_PROFILE_DOWNLOAD_COMPLETE = 113,
    ON_QUEST_DOWNLOAD_COMPLETE = 114,
    ON_ROOM_TOUCH_ACTION_END = 129,
    ON_DOWNLOAD_WITH_KEY_COMPLETE = 130,
    ON_ENTER_TRANSITION_DID_FINISH = 131,
    ON_INTRO_SCENE_CLOSE = 149,
    ON_INTRO_SCENE_CLOSE_PART2 = 189
};

/* JNIInterface.onLayerActionFromJNI(String, int, int): the scene's event with its tag, on the calling thread. */
static void layerActionTag(JNIEnv *env, jclass c, jint id, jint tag) {
    jmethodID m = (*env)->GetStaticMethodID(env, c, "onLayerActionFromJNI", "(Ljava/lang/String;II)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, ""), id, tag);
}
static void layerAction(JNIEnv *env, jclass c, jint id) { layerActionTag(env, c, id, 0); }

/* scenes */
JNIEXPORT void JNICALL J(nativeGo)(JNIEnv *env, jclass c, jint num, jstring response) {
    layerAction(env, c, ON_ENTER_TRANSITION_DID_FINISH);
    if (num == SCENE_INTRO) layerAction(env, c, ON_INTRO_SCENE_CLOSE);
}
JNIEXPORT void JNICALL J(nativeGoGeneralShop)(JNIEnv *env, jclass c, jint type, jint tag) {
    layerAction(env, c, ON_ENTER_TRANSITION_DID_FINISH);
}
JNIEXPORT void JNICALL J(nativeSceneChangeToGalaxy)(JNIEnv *env, jclass c, jboolean levelUp, jboolean tutorial, jboolean upload) {
    layerAction(env, c, ON_ENTER_TRANSITION_DID_FINISH);
}
JNIEXPORT void JNICALL J(nativePopScene)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeShowInventory)(JNIEnv *env, jclass c, jint type, jboolean isShop, jboolean isFromShop) {}
JNIEXPORT void JNICALL J(nativeCheckAwakeRentalFinishScene)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeGoToConnectEvent)(JNIEnv *env, jclass c, jbyteArray bytes) {}
JNIEXPORT void JNICALL J(nativeGoToXmasEventPopup)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeBackButtonPressedInMap)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeBackButtonPressedInCoordiEvent)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeEnd)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeExitApp)(JNIEnv *env, jclass c) {}

/* settings and actions: what the scene does next once it is told something */
static void set(JNIEnv *env, jclass c, jint id) {
    switch (id) {
    case SET_REGIST_BTN_DISABLE: layerAction(env, c, ON_INTRO_SCENE_CLOSE_PART2); break;
    case SET_START_DATA: layerAction(env, c, ON_LOAD_COMPLETE); layerAction(env, c, ON_PLANET_READY); break;
    case SET_ROOM_INFO: layerAction(env, c, ON_LOAD_COMPLETE); layerAction(env, c, ON_ROOM_READY); break;
    case SET_SLEEP_START: layerAction(env, c, ON_SLEEP_COMPLETE); break;
    case SET_SHOWER_START: layerAction(env, c, ON_SHOWER_COMPLETE); break;
    case SET_TOILET_START: layerAction(env, c, ON_TOILET_COMPLETE); break;
    case SET_ROOM_TOUCH_ACTION_START: layerAction(env, c, ON_ROOM_TOUCH_ACTION_END); break;
    case SET_RESERVE_COOK: layerAction(env, c, ON_COOK_COMPLETE); break;
    case SET_FOOD_INFO_ADAPT_START: layerAction(env, c, ON_FOOD_INFO_ADAPT_COMPLETE); break;
    case SET_TOPLIST_ADAPT_START: layerAction(env, c, ON_TOPLIST_ADAPT_COMPLETE); break;
    case SET_PURCHASE_START: layerAction(env, c, ON_PURCHASE_COMPLETE); break;
    case SET_GACHA_TURN_COMPLETE: layerAction(env, c, ON_GACHA_COMPLETE); break;
    case T_GIVE_WATER: case T_TOUCH: case T_USE_BATHROOM: case T_HIDE_HUNGRY: case T_HARVEST: case T_QUEST_START:
        layerAction(env, c, T_CONTINUE_TUTORIAL); break;
    }
}
JNIEXPORT void JNICALL J(nativeSet__ILjava_lang_String_2)(JNIEnv *env, jclass c, jint id, jstring response) {
    set(env, c, id);
}
JNIEXPORT void JNICALL J(nativeSet__ILjava_lang_String_2II)(JNIEnv *env, jclass c, jint id, jstring response, jint connectionTimeOut, jint readTimeOut) {
    set(env, c, id);
}
JNIEXPORT void JNICALL J(nativeAction)(JNIEnv *env, jclass c, jint act, jstring response) {}
JNIEXPORT void JNICALL J(nativeSetToColonyInterface)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeSetAuthInfo)(JNIEnv *env, jclass c, jstring jsonData) {}
JNIEXPORT void JNICALL J(nativeFlurryLog)(JNIEnv *env, jclass c, jint id, jstring response, jint connectionTimeOut, jint readTimeOut) {}
JNIEXPORT void JNICALL J(nativeUrlSettings)(JNIEnv *env, jclass c, jstring rpc, jstring webSocket, jstring rpcSsl, jstring imageDownload, jstring imageUpload, jstring resourceDownload) {}
JNIEXPORT void JNICALL J(nativeReloadHealthState)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeReloadAllTextures)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeTakeScreenshot)(JNIEnv *env, jclass c) {}
JNIEXPORT void JNICALL J(nativeInitExpAniManager)(JNIEnv *env, jclass c, jint level, jint exp, jint maxExp, jint maxLevel) {}
JNIEXPORT void JNICALL J(nativeInitDonutAniManager)(JNIEnv *env, jclass c, jint donutCount) {}
JNIEXPORT void JNICALL J(nativeInitPokeminiParameter)(JNIEnv *env, jclass c, jstring jsonString) {}
JNIEXPORT void JNICALL J(remoteReceivedMemoryWarning)(JNIEnv *env, jclass c, jlong max, jlong free, jlong total) {}

/* queries */
JNIEXPORT jstring JNICALL J(nativeGet)(JNIEnv *env, jclass c, jint id, jstring key) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL J(nativeCheckBackButton)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jint JNICALL J(nativeCheckIntroStart)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL J(nativeCheckSpotlight)(JNIEnv *env, jclass c, jstring key) { return 1; }
JNIEXPORT jint JNICALL J(nativeIsChangingFreeTrialInventory)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jbyteArray JNICALL J(fetchCachedResourceData)(JNIEnv *env, jclass c, jstring url) { return NULL; }

/* downloads and network replies */
JNIEXPORT void JNICALL J(nativeNetworkRestored)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadWithKey)(JNIEnv *env, jclass c, jint id, jstring response, jint key) {
    layerActionTag(env, c, ON_DOWNLOAD_WITH_KEY_COMPLETE, key);
}
JNIEXPORT void JNICALL J(nativeDownload)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadCompose)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadGacha)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadSkill)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadRecipe)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadIngre)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
/* RecipeActivity's download-complete handler opens the recipe's details while isRecipeInfo is set */
JNIEXPORT void JNICALL J(nativeDownloadRecipeInfo)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDownloadQuest)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_QUEST_DOWNLOAD_COMPLETE); }
/* the profile's tree picture: the profile dialog waits for it */
JNIEXPORT void JNICALL J(nativeDownloadTreeThumb)(JNIEnv *env, jclass c, jint id, jstring response) { layerAction(env, c, ON_PROFILE_DOWNLOAD_COMPLETE); }
JNIEXPORT void JNICALL J(nativeDiskcheckFinished)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(remoteReceiveOld)(JNIEnv *env, jclass c, jint requestId, jbyteArray json) {}
JNIEXPORT void JNICALL J(remoteReceive)(JNIEnv *env, jclass c, jint requestId, jbyteArray json, jboolean error) {}
JNIEXPORT void JNICALL J(remoteDownloadReceive)(JNIEnv *env, jclass c, jint requestId, jbyteArray targetPath) {}
JNIEXPORT void JNICALL J(remotePurchaseItemReceive)(JNIEnv *env, jclass c, jbyteArray json) {}
JNIEXPORT void JNICALL J(remoteDownloadError)(JNIEnv *env, jclass c, jint requestId, jbyteArray json) {}
JNIEXPORT void JNICALL J(remoteRetry)(JNIEnv *env, jclass c) {}

/* text fields and message boxes */
JNIEXPORT void JNICALL J(onTextChanged)(JNIEnv *env, jclass c, jlong view, jbyteArray text) {}
JNIEXPORT void JNICALL J(onBeforeTextChanged)(JNIEnv *env, jclass c, jlong view, jbyteArray text) {}
JNIEXPORT void JNICALL J(onAfterTextChanged)(JNIEnv *env, jclass c, jlong view, jbyteArray text) {}
JNIEXPORT void JNICALL J(onFocusChangeTextView)(JNIEnv *env, jclass c, jlong view, jboolean isFocus) {}
JNIEXPORT void JNICALL J(onBackPressedTextView)(JNIEnv *env, jclass c, jlong view) {}
JNIEXPORT void JNICALL J(nativeCallbackCP1MessageBox)(JNIEnv *env, jclass c, jint id, jint button) {}
JNIEXPORT void JNICALL Java_kr_elbeza_minime_utility_CP1TextView_delegateCP1TextView(JNIEnv *env, jclass c, jbyteArray data) {}
