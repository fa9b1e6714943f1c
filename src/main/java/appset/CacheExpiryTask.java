/*
 * Resets the local source's store once its expiry time has passed.
 */
package appset;

import app.util.ClockSource;

final class CacheExpiryTask implements Runnable {
    final LocalAppSetIdSource owner;

    CacheExpiryTask(LocalAppSetIdSource owner, AppSetOperation operation) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long expirationTime = this.owner.getExpirationTime();
        // A value of -1 skips the check; otherwise the reset happens only when now is strictly
        // later, so 1001 against 1000 resets but 1000 does not.
        if (expirationTime != -1 && ClockSource.getInstance().currentTimeMillis() > expirationTime) {
            LocalAppSetIdSource.resetStore(LocalAppSetIdSource.storeOf(this.owner));
        }
    }
}
