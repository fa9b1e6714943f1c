package events;

/**
 * Posted with the billing response code that ends a purchase or acknowledgement.
 */
public class PurchaseResponseEvent {
    private final int responseCode;

    public PurchaseResponseEvent(int responseCode) {
        // Immutable; the response code is kept exactly as passed.
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
