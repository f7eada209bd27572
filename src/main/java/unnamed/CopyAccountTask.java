package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/**
 * Copies an account to another user: the authenticator hands out the account's credentials, and a
 * GetAccountCredentialsForCloneSession on the target user adds the account there from them.
 */
public final class CopyAccountTask extends AccountManagerService.Session {
    private final AccountManagerService service;
    private final Account account;
    private final FUserAccounts toAccounts;
    private final int userFrom;

    public CopyAccountTask(AccountManagerService service, FUserAccounts fromAccounts, IAccountManagerResponse response,
                           Account account, FUserAccounts toAccounts, int userFrom, String accountType, String accountName) {
        // Runs against the source user's accounts. toAccounts is used only once the credentials
        // come back.
        service.super(fromAccounts, response, accountType, false, false, accountName, false, false, 0);
        this.service = service;
        this.account = account;
        this.toAccounts = toAccounts;
        this.userFrom = userFrom;
    }

    @Override
    public void run() throws RemoteException {
        // With no authenticator, only bind() is called, and no credentials are asked for on this
        // pass.
        if (authenticator == null) {
            bind();
            return;
        }
        authenticator.getAccountCredentialsForCloning(this, account);
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        // Only a result with KEY_BOOLEAN_RESULT true starts the copy. A null or false result goes
        // back through the base session.
        if (result != null && result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)) {
            // The whole credentials bundle goes to a new session on the target user, which calls
            // bind() itself.
            new GetAccountCredentialsForCloneSession(service, toAccounts, response, account, userFrom, result,
                    account.type, account.name).bind();
        } else {
            super.onResult(result);
        }
    }

    @Override
    public String toDebugString(long now) {
        return super.toDebugString(now) + ", getAccountCredentialsForClone, " + account.type;
    }
}
