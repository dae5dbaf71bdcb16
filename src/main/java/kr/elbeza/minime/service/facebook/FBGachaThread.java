/*
 * Posts one of two special gacha collection RPC calls on a background thread, chosen by the module
 * name and reporting to an optional completion listener. run calls the parent run and maps the
 * module name to an index, then calls the matching request method. Each request method adds its
 * arguments from the inherited parameter map to the command map and binds the reply into
 * AllFriendListsM.
 */
package kr.elbeza.minime.service.facebook;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;

public class FBGachaThread extends PocketColonyThread {
    
    public static final String MODULE_FB_GACHA_COLLECTION_LIST   = "/rpc/egacha/special/list";
    public static final String MODULE_FB_GACHA_COLLECTION_DETAIL = "/rpc/egacha/special/collection";
    
    public FBGachaThread(String moduleName, PocketColonyCompleteListener pcListener) {
        
        super.moduleName = moduleName;
        super.completeListener = pcListener;
    }

    /**
     * Same as the two-argument constructor, with no completion listener.
     */
    public FBGachaThread(String moduleName) {

        this(moduleName, null);
    }
    
    @Override
    public void run() {
        super.run();
        
        // -1 means the name matched neither path, so the second switch does nothing; a null
        // moduleName throws NullPointerException at the string switch.
        int moduleNameInt = -1;
        switch(moduleName){
            case MODULE_FB_GACHA_COLLECTION_LIST:
                moduleNameInt = 0;
                break;
            case MODULE_FB_GACHA_COLLECTION_DETAIL:
                moduleNameInt = 1;
                break;
        }
        switch (moduleNameInt) {
            case 0:
                getFBGachaCollectionList();
                break;
            case 1:
                getFBGachaCollectionDetail();
                break;

        
        }
    }

    public void getFBGachaCollectionList() {
        
        Map<String, Object> commandMap = getCommandMap();
        // Arguments are read from the parameter map as stored, so missing ones are sent as null.
        commandMap.put("itemno", parameter.get("rowcnt"));
        commandMap.put("rowno", parameter.get("rowno"));
        super.postRpcData(super.getUrl(), commandMap, AllFriendListsM.class);
    }

    public void getFBGachaCollectionDetail() {
        
        Map<String, Object> commandMap = getCommandMap();
        // The detail call needs both the gacha number and the owner's member id.
        commandMap.put("gachaNo", parameter.get("gachaNo"));
        commandMap.put("ownermid", parameter.get("ownermid"));
        super.postRpcData(super.getUrl(), commandMap, AllFriendListsM.class);
    }

}
