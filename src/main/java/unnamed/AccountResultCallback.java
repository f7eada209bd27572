package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Receives the accounts a GetAccountsTask found and answers the caller the way
 * getAccountByTypeAndFeatures does: one account by name, several through a chooser.
 */
public final class AccountResultCallback extends IAccountManagerResponse.Stub {
    private final AccountManagerService service;
    private final IAccountManagerResponse response;
    private final long identityToken;
    private final int userId;

    public AccountResultCallback(AccountManagerService service, IAccountManagerResponse response, long identityToken, int userId) {
        this.service = service;
        this.response = response;
        this.identityToken = identityToken;
        this.userId = userId;
    }

    @Override
    public void onResult(Bundle value) throws RemoteException {
        Parcelable[] parcelables = value.getParcelableArray(AccountManager.KEY_ACCOUNTS);
        // A missing KEY_ACCOUNTS array gives an empty account list, not an error, so the caller
        // still gets an answer.
        Account[] accounts = new Account[parcelables == null ? 0 : parcelables.length];
        for (int i = 0; i < accounts.length; i++) {
            // Every element must be an Account; any other Parcelable in the array throws
            // ClassCastException here.
            accounts[i] = (Account) parcelables[i];
        }
        service.returnAccounts(response, accounts, identityToken, userId);
    }

    @Override
    public void onError(int errorCode, String errorMessage) throws RemoteException {
        // Errors go straight to the caller, so identityToken and userId are used only on success.
        response.onError(errorCode, errorMessage);
    }
}
