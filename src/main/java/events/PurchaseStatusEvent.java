package events;

/**
 * Posted when the ad-free state is known or changes; purchased means ads are removed.
 */
public class PurchaseStatusEvent {
    private final boolean purchased;

    public PurchaseStatusEvent(boolean purchased) {
        // Immutable; one event carries one state.
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
