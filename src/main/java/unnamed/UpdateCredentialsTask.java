package unnamed;

import android.accounts.Account;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/** Asks the authenticator to update the account's credentials. */
public final class UpdateCredentialsTask extends AccountManagerService.Session {
    private final Account account;
    private final String authTokenType;
    private final Bundle loginOptions;

    public UpdateCredentialsTask(AccountManagerService service, FUserAccounts accounts, IAccountManagerResponse response,
                                 boolean expectActivityLaunch, Account account, String authTokenType, Bundle loginOptions,
                                 String accountType, String accountName) {
        // Java syntax for calling the inner class Session's constructor with service as its
        // enclosing instance.
        service.super(accounts, response, accountType, expectActivityLaunch, true, accountName, false, true, 0);
        this.account = account;
        this.authTokenType = authTokenType;
        this.loginOptions = loginOptions;
    }

    @Override
    public void run() throws RemoteException {
        // With no authenticator yet, this call only starts binding and sends no request.
        if (authenticator == null) {
            bind();
            return;
        }
        // Passes this session as the response, so the authenticator's result comes back through
        // it.
        authenticator.updateCredentials(this, account, authTokenType, loginOptions);
    }

    @Override
    public String toDebugString(long now) {
        // Adds the operation name, account and token type to the base description.
        return super.toDebugString(now) + ", updateCredentials, " + account + ", authTokenType " + authTokenType;
    }
}
