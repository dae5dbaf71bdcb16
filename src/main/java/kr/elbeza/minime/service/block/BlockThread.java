/*
 * Sends the block module's requests: each static helper builds a thread for one module path, adds
 * its parameters and starts it, and run then merges those parameters into the command map and
 * posts them. Only the list call names a result class, FriendM, while add and delete post without
 * one. The listener given to the constructor is kept in the inherited field.
 */
package kr.elbeza.minime.service.block;

import java.util.Map;

import kr.elbeza.minime.common.service.PocketColonyCompleteListener;
import kr.elbeza.minime.common.service.PocketColonyThread;
import kr.elbeza.minime.service.common.Param;
import kr.elbeza.minime.service.friend.FriendM;

/**
 * 차단 (block) 요청: block or unblock a user, and the page of blocked users (FriendM.blockList).
 */
public class BlockThread extends PocketColonyThread {

    private static final String MODULE_PREFIX = "/rpc/block/";
    public static final String MODULE_BLOCK_ADD = MODULE_PREFIX + "add";
    public static final String MODULE_BLOCK_DELETE = MODULE_PREFIX + "delete";
    public static final String MODULE_BLOCK_LIST = MODULE_PREFIX + "list";

    /**
     * doBlock and unBlock differ only in their module path, and both send the target under
     * Param.BLOCKUSERID.
     */
    public static void doBlock(int blockuserid, PocketColonyCompleteListener listener) {
        BlockThread thread = new BlockThread(MODULE_BLOCK_ADD, listener);
        thread.addParam(Param.BLOCKUSERID, blockuserid);
        thread.start();
    }

    public static void unBlock(int blockuserid, PocketColonyCompleteListener listener) {
        BlockThread thread = new BlockThread(MODULE_BLOCK_DELETE, listener);
        thread.addParam(Param.BLOCKUSERID, blockuserid);
        thread.start();
    }

    public static void list(long rowno, int rowcnt, PocketColonyCompleteListener listener) {
        BlockThread thread = new BlockThread(MODULE_BLOCK_LIST, listener);
        // The paging keys are literal strings here, not Param constants.
        thread.addParam("rowno", rowno);
        thread.addParam("rowcnt", rowcnt);
        thread.start();
    }

    public BlockThread(String moduleName, PocketColonyCompleteListener completeListener) {
        this.moduleName = moduleName;
        this.completeListener = completeListener;
    }

    @Override
    public void run() {
        Map<String, Object> commandMap = getCommandMap();
        // putAll replaces any command-map entry with the same key, so an added parameter wins over
        // a common one.
        commandMap.putAll(parameter);
        // A moduleName that matches none of the three paths makes run post nothing.
        if (MODULE_BLOCK_LIST.equals(moduleName)) {
            super.postRpcData(super.getUrl(), commandMap, FriendM.class);
        } else if (MODULE_BLOCK_ADD.equals(moduleName) || MODULE_BLOCK_DELETE.equals(moduleName)) {
            super.postRpcData(super.getUrl(), commandMap);
        }
    }
}
