package kr.elbeza.minime.common.service;

/**
 * common service that occurred during 'request-response-module-communication' processing
 */
public interface RpcStatusListener {
    /**
     * Values passed to onCompleteRpcStatus; the higher the value, the better the outcome.
     */
    static final int ERROR_NETWORK = -1;
    static final int ERROR_DATA = 0;
    static final int SUCCESS = 1;
    
    public void onCompleteRpcStatus(int status);
    
}
