/*
 * Declares a binder interface that yields an Account. Its Stub's asInterface turns a raw IBinder
 * into an AccountAccessor: an object registered in this process under the descriptor is returned
 * directly, and any other binder is wrapped in a proxy.
 */
package app.connect;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import app.binder.BinderStub;

public interface AccountAccessor extends IInterface {
    
    Account getAccount() throws RemoteException;
    
    abstract class Stub extends BinderStub implements AccountAccessor {
        
        public static AccountAccessor asInterface(IBinder binder) {
            if(binder == null) return null;
            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
            if(local instanceof AccountAccessor) {
                return (AccountAccessor)local;
            } else {
                // A binder without a matching local object is wrapped, so getAccount becomes a
                // cross-process transaction.
                return new AccountAccessorProxy(binder);
            }
        }

        protected Stub() {
            super((String)null);
        }

    }

}
