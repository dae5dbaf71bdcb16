/*
 * Runs one dona present RPC on a background thread, picking the call by the module name given to
 * the constructor. The caller sets one of the four MODULE_ constants, fills the inherited
 * parameter map where the call needs arguments, and starts the thread. run then picks the matching
 * private method. That method builds a fresh command map with the module name plus any arguments
 * and posts it to the inherited URL, binding the reply into DonaPresentM.
 */
package kr.elbeza.minime.service.donapresent;

import java.util.HashMap;
import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyThread;

public class DonaPresentThread extends PocketColonyThread {
    
    // module name for post
    public static final String MODULE_SEND_DONA         = "/rpc/donapresent/senddona";
    public static final String MODULE_ACCEPT_DONA       = "/rpc/donapresent/acceptdona";
    public static final String MODULE_ACCEPTALL_DONA    = "/rpc/donapresent/acceptalldona";
    public static final String MODULE_RECEIVED_DONA_LIST= "/rpc/donapresent/receiveduserlist";
    
    /**
     * Only the module name is set here; any arguments must be in the inherited parameter map
     * before the thread starts.
     */
    public DonaPresentThread(String moduleName) {
        
        super.moduleName = moduleName;
    }
    
    @Override
    public void run() {
        
        // Compares with the constant first, so a null module name matches nothing, and run returns
        // without posting.
        if (MODULE_SEND_DONA.equals(moduleName)) {
            sendDona();
        } else if (MODULE_ACCEPT_DONA.equals(moduleName)) {
            acceptDona();
        }  else if (MODULE_ACCEPTALL_DONA.equals(moduleName)) {
            acceptAllDona();
        } else if (MODULE_RECEIVED_DONA_LIST.equals(moduleName)) {
            receivedDonaList();
        }
    }
    
    private void sendDona() {
        
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        // The friend id comes from the parameter map as stored, with no check, so a missing entry
        // is sent as null.
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        super.postRpcData(super.getUrl(), commandMap, DonaPresentM.class);
    }
    
    private void acceptDona() {
        
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        commandMap.put("frienduserid", parameter.get("frienduserid"));
        // Accepting one dona needs both the friend id and the received time, and the pair
        // identifies which gift to accept.
        commandMap.put("receivedtime", parameter.get("receivedtime"));
        super.postRpcData(super.getUrl(), commandMap, DonaPresentM.class);
    }
    
    private void acceptAllDona() {
        
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        // Accept-all sends no arguments beyond the module name.
        super.postRpcData(super.getUrl(), commandMap, DonaPresentM.class);
    }
    
    private void receivedDonaList(){
        
        Map<String, Object> commandMap = new HashMap<String, Object>();
        commandMap.put("moduleName", moduleName);
        // The received list takes no arguments and its reply fills DonaPresentM.friendList.
        super.postRpcData(super.getUrl(), commandMap, DonaPresentM.class);
    }
}
