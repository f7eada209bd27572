package unnamed;

import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/** Asks the authenticator of the type to add an account. */
public final class AddAccountTask extends AccountManagerService.Session {
    private final String authTokenType;
    private final String[] requiredFeatures;
    private final Bundle options;

    public AddAccountTask(AccountManagerService service, FUserAccounts accounts, IAccountManagerResponse response,
                          String accountType, boolean expectActivityLaunch, String authTokenType,
                          String[] requiredFeatures, Bundle options) {
        service.super(accounts, response, accountType, expectActivityLaunch, true, null, false, true, 0);
        this.authTokenType = authTokenType;
        this.requiredFeatures = requiredFeatures;
        this.options = options;
    }

    @Override
    public void run() throws RemoteException {
        if (authenticator == null) {
            // The first run only binds; addAccount is not called until an authenticator is set.
            bind();
            return;
        }
        authenticator.addAccount(this, accountType, authTokenType, requiredFeatures, options);
    }

    @Override
    public String toDebugString(long now) {
        // Adds the task name and account type to the session's own debug text.
        return super.toDebugString(now) + ", addAccount, accountType " + accountType;
    }
}
