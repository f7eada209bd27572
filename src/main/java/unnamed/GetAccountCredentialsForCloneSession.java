/*
 * An account-manager session that, when run, looks up the given user's accounts. If the target
 * account is among them, it asks the bound authenticator to add it from the supplied options
 * bundle, passing this session as the callback. Results and errors go straight to the base Session
 * handling. toDebugString appends a fixed tag and the account type to the base text.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.Objects;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

public final class GetAccountCredentialsForCloneSession extends AccountManagerService.Session {
    public final Account account;
    public final Bundle options;
    public final int userId;
    public final IAccountManagerResponse clientResponse;
    public final AccountManagerService service;

    public GetAccountCredentialsForCloneSession(final AccountManagerService service,
                                         final FUserAccounts accounts, final IAccountManagerResponse response,
                                         final Account account, final int userId, final Bundle options,
                                         final String accountType, final String accountName) {
        // Session is an inner class of AccountManagerService, so service is given as the enclosing
        // instance of the base part.
        service.super(accounts, response, accountType, false, false,
                accountName, false, false, 128);
        this.service = service;
        this.clientResponse = response;
        this.account = account;
        this.userId = userId;
        this.options = options;
    }

    @Override
    public void onError(final int errorCode, final String errorMessage) {
        super.onError(errorCode, errorMessage);
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        super.onResult(bundle);
    }

    @Override
    public String toDebugString(long number) {
        final StringBuilder sb = new StringBuilder();
        sb.append(super.toDebugString(number));
        sb.append(", getAccountCredentialsForClone, ");
        sb.append(this.account.type);
        return sb.toString();
    }

    @Override
    public void run() throws RemoteException {
        service.context.getPackageName();
        final FUserAccounts userAccounts = service.getUserAccounts(userId);
        // Throws NullPointerException here if the service returns no accounts object for userId.
        Objects.requireNonNull(userAccounts);
        final Account[] accounts = userAccounts.getAccounts();
        for (int length = accounts.length, i = 0; i < length; ++i) {
            if (Objects.equals(accounts[i], this.account)) {
                // authenticator is a field of the base session. When it is null, no request is
                // made and this method sends nothing back.
                final IAccountAuthenticator authenticator = this.authenticator;
                if (authenticator != null) {
                    authenticator.addAccountFromCredentials(this, this.account, this.options);
                }
                // The loop stops at the first equal account, so at most one
                // addAccountFromCredentials call is made per run.
                break;
            }
        }
    }
}
