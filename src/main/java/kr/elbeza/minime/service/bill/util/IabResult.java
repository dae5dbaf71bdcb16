package kr.elbeza.minime.service.bill.util;

/**
 * Outcome of an in-app billing operation: a store response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
    public boolean isFailure() { return !isSuccess(); }

    /** Plain description of the response code, for messages shown to the user. */
    public String getErrorMessageFromCode() {
        switch (mResponse) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Billing service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case IabHelper.IABHELPER_VERIFICATION_FAILED: return "Signature verification failed";
            case IabHelper.IABHELPER_VERIFICATION_FAILED_ON_SERVER: return "Purchase verification failed on the server";
            default: return "Unknown billing error (" + mResponse + ")";
        }
    }

    @Override
    public String toString() { return "IabResult: " + mMessage + " (response: " + mResponse + ")"; }
}
