package events;

/**
 * Posted when the billing service is disconnected or can't be reached.
 */
public class ServiceDisconnectedEvent {
}
