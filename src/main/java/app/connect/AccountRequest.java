/*
 * Holds a request describing which account, scopes, options and client settings a connection
 * should use, plus a mutable priority. The constructor replaces null scopes, options and settings
 * with empty or default values, then derives allowedScopes from the scopes. The nested Builder
 * collects an account, tag, session id and scopes. It then hands them to the constructor with no
 * options, zero flags and no view.
 */
package app.connect;

import android.accounts.Account;
import android.view.View;

import app.collection.CompactSet;
import app.options.ClientOptions;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class AccountRequest {
    private final Account account;
    private final Set scopes;
    private final Set allowedScopes;
    private final Map options;
    private final View view;
    private final int flags;
    private final ClientOptions clientSettings;
    /**
     * The only mutable field; it is null until setPriority is called.
     */
    private Integer priority;

    private final String callingPackage;
    private final String sessionId;

    public AccountRequest(Account account, Set set, Map map, int flags, View view,String callingPackage, String sessionId, ClientOptions clientSettings, boolean ignored) {
        this.account =account;
        // unmodifiableSet wraps rather than copies, so later changes to the caller's set show
        // through getScopes.
        this.scopes = set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
        this.options = map == null ? Collections.emptyMap() : map;
        this.view = view;
        this.flags = flags;
        this.callingPackage = callingPackage;
        this.sessionId = sessionId;
        // A null settings argument falls back to ClientOptions.DEFAULT, so getClientSettings
        // returns DEFAULT instead of null.
        this.clientSettings = clientSettings == null ? ClientOptions.DEFAULT : clientSettings;
        HashSet hashSet = new HashSet(this.scopes);
        Iterator iterator = this.options.values().iterator();
        // a non-empty options map always fails here
        if (iterator.hasNext()) {
            androidx.activity.result.aUX.finally__2(iterator.next());
            throw null;
        }
        // When construction completes, allowedScopes is an unmodifiable copy of the scopes that
        // does not follow later changes to the caller's set.
        this.allowedScopes = Collections.unmodifiableSet(hashSet);
    }

    public Set getAllowedScopes() {
        return this.allowedScopes;
    }

    public final void setPriority(Integer priority) {
        this.priority = priority;
    }

    public final ClientOptions getClientSettings() {
        return this.clientSettings;
    }

    public final Integer getPriority() {
        return this.priority;
    }

    public Account getAccount() {
        return this.account;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

    public String getCallingPackage() {
        return this.callingPackage;
    }

    public Set getScopes() {
        return this.scopes;
    }

    /**
     * Falls back to a newly created placeholder account when none was given; the stored account
     * field itself stays null.
     */
    public Account getDefaultAccount() {
        Account account = this.account;
        if (account != null) {
            return account;
        }
        return new Account("<<default account>>", "com.google");
    }

    public static final class Builder {
        private CompactSet scopes;
        private Account account;
        private String tag;
        private String sessionId;
        private ClientOptions settings = ClientOptions.DEFAULT;

        public final Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public final Builder setSessionId(String str) {
            this.sessionId = str;
            return this;
        }

        public final Builder addScopes(Collection collection) {
            // The scope set is created on first use. A builder with no scopes therefore passes
            // null, and the request ends up with an empty set.
            if (this.scopes == null) {
                this.scopes = new CompactSet();
            }
            this.scopes.addAll(collection);
            return this;
        }

        public AccountRequest build() {
            // The tag goes into the callingPackage slot. The options map is null, so the
            // constructor's options loop has nothing to check.
            return new AccountRequest(this.account, this.scopes, null, 0, null, this.tag, this.sessionId, this.settings, false);
        }
    }
}
