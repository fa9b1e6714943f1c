/*
 * Keeps one process-wide, lazily created holder of the highest-coded ConnectionStatus seen since
 * the last reset.
 */
package app.connect;

public final class StatusHolder {
    private static final ConnectionStatus DEFAULT_STATUS = new ConnectionStatus(0, false, false, 0, 0);
    private ConnectionStatus status;
    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized StatusHolder getInstance(){
        if (instance == null){
            instance = new StatusHolder();
        }
        return instance;
    }

    private static StatusHolder instance = null;

    public final synchronized void setStatus(ConnectionStatus connectionStatus){
        if(connectionStatus == null){
            this.status = DEFAULT_STATUS;
            return;
        }
        // Replacement needs a strictly higher code. With 3 held, another 3 is ignored and 5
        // replaces it; after a null reset to the code-0 default, only codes above 0 are taken.
        if(status != null && status.getStatusCode() >= connectionStatus.getStatusCode()){
            return;
        }else
            this.status = connectionStatus;
    }
    public ConnectionStatus getStatus(){
        return this.status;
    }


    private StatusHolder() {
    }
}
