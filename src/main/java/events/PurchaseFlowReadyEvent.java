package events;

/**
 * Posted when the billing connection is set up, with the setup's response code.
 */
public class PurchaseFlowReadyEvent {
    private final int responseCode;

    public PurchaseFlowReadyEvent(int responseCode) {
        // Immutable; the response code is kept exactly as passed.
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
