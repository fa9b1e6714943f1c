/*
 * A request payload that holds an Account, an int flag set and a sign-in account. It is written as
 * safe-parcel fields 1 to 4 and read back by AccountRequestCreator. The public constructor fixes
 * the version at 2, while the package-private one accepts any version so the creator can use it.
 */
package app.connect;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.AbstractSafeParcelable;
import app.parcel.SafeParcelWriter;

public final class AccountRequestParcel extends AbstractSafeParcelable {

    public static final Parcelable.Creator<AccountRequestParcel> CREATOR = new AccountRequestCreator();

    final int version;
    private final Account account;
    private final int flags;
    private final GoogleSignInAccount signInAccount;

    AccountRequestParcel(int version, Account account, int flags, GoogleSignInAccount signInAccount) {
        this.version = version;
        this.account = account;
        this.flags = flags;
        this.signInAccount = signInAccount;
    }

    /**
     * The flags parameter holds the Parcel write flags and shadows the field. The stored value
     * must therefore be written as this.flags, and the parameter is only passed on to the nested
     * parcelables.
     */
    public final void writeToParcel(Parcel dest, int flags) {
        int header = SafeParcelWriter.beginHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeParcelable(dest, 2, account, flags, false);
        SafeParcelWriter.writeInt(dest, 3, this.flags);
        SafeParcelWriter.writeParcelable(dest, 4, signInAccount, flags, false);
        SafeParcelWriter.closeHeader(dest, header);
    }

    public AccountRequestParcel(Account account, int flags, GoogleSignInAccount signInAccount) {
        this(2, account, flags, signInAccount);
    }

}
