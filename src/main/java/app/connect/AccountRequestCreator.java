/*
 * Deserializes an AccountRequestParcel by walking the safe-parcel fields up to the end of the
 * object header. Id 1 is the version, 2 the account, 3 the flag int and 4 the sign-in account; any
 * other id is skipped. These ids mirror the ones in AccountRequestParcel.writeToParcel, so
 * changing either side alone breaks the round trip.
 */
package app.connect;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.parcel.SafeParcelReader;

/**
 * Reads an AccountRequestParcel. An absent field leaves null or 0.
 */
public final class AccountRequestCreator implements Parcelable.Creator {

    public final Object[] newArray(int size) {
        return new AccountRequestParcel[size];
    }

    public final Object createFromParcel(Parcel in) {
        int end = SafeParcelReader.readHeaderEnd(in);
        int version = 0;
        Account account = null;
        GoogleSignInAccount signInAccount = null;
        int flag = 0;
        // The loop stops as soon as the position reaches end, so an object with no fields yields
        // version 0 and null account and sign-in account.
        while (in.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId) {
                case 1:
                    version = SafeParcelReader.readInt(in, header);
                    break;
                case 2:
                    // Nested objects are decoded with their own class's CREATOR. The cast relies
                    // on field 2 having been written as an Account.
                    account = (Account) SafeParcelReader.readParcelable(in, header, Account.CREATOR);
                    break;
                case 3:
                    flag = SafeParcelReader.readInt(in, header);
                    break;
                case 4:
                    signInAccount = (GoogleSignInAccount) SafeParcelReader.readParcelable(in, header, GoogleSignInAccount.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(in, header);
                    break;
            }
        }
        SafeParcelReader.finishHeader(in, end);
        return new AccountRequestParcel(version, account, flag, signInAccount);
    }

}
