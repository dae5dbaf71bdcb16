/*
 * Stand-in for the game's native engine, libElbezaPocketColony (cocos2d-x scenes; not available):
 * every native method the Java side declares, with plain defaults. It draws nothing and keeps no
 * scene; it only sends back the scene events that let the Java flow go on, as the engine's
 * scenes would: the end of the enter transition after each scene change, the intro's close after
 * the intro scene, and the second part of the intro's close after the sign-up button is disabled.
 * Numbers as in jp.elbeza.pocketcolony.jni.ColonyInterfaceDef and JNIInterface.ALI_SCENE_ID.
 */
#include <jni.h>

#define J(name) Java_jp_elbeza_pocketcolony_jni_JNIInterface_##name

enum {
    SCENE_INTRO = 17,                     /* JNIInterface.ALI_SCENE_ID.INTRO */
    SET_REGIST_BTN_DISABLE = 123,         /* ALI_SET_ID */
    ON_ENTER_TRANSITION_DID_FINISH = 131, /* ALSL_ACTION_ID */
    ON_INTRO_SCENE_CLOSE = 149,
    ON_INTRO_SCENE_CLOSE_PART2 = 189
};

/* JNIInterface.onLayerActionFromJNI(String, int, int): the scene's event, on the calling thread. */
static void layerAction(JNIEnv *env, jclass c, jint id) {
    jmethodID m = (*env)->GetStaticMethodID(env, c, "onLayerActionFromJNI", "(Ljava/lang/String;II)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, ""), id, 0);
}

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

/* settings and actions */
JNIEXPORT void JNICALL J(nativeSet__ILjava_lang_String_2)(JNIEnv *env, jclass c, jint id, jstring response) {
    if (id == SET_REGIST_BTN_DISABLE) layerAction(env, c, ON_INTRO_SCENE_CLOSE_PART2);
}
JNIEXPORT void JNICALL J(nativeSet__ILjava_lang_String_2II)(JNIEnv *env, jclass c, jint id, jstring response, jint connectionTimeOut, jint readTimeOut) {
    if (id == SET_REGIST_BTN_DISABLE) layerAction(env, c, ON_INTRO_SCENE_CLOSE_PART2);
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
JNIEXPORT void JNICALL J(nativeDownloadWithKey)(JNIEnv *env, jclass c, jint id, jstring response, jint key) {}
JNIEXPORT void JNICALL J(nativeDownload)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadCompose)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadGacha)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadSkill)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadRecipe)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadIngre)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadRecipeInfo)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadQuest)(JNIEnv *env, jclass c, jint id, jstring response) {}
JNIEXPORT void JNICALL J(nativeDownloadTreeThumb)(JNIEnv *env, jclass c, jint id, jstring response) {}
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
