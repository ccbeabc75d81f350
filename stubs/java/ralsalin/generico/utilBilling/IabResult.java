// Stand-in for the app's Play billing helper (Google's in-app billing sample utilBilling package,
// which talks to the Play Store's billing service). The outcome of one billing operation: a
// response code and a message.
package ralsalin.generico.utilBilling;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
