package unnamed;

import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/** Asks the authenticator for the label of an auth token type. */
public final class GetAuthTokenLabelTask extends AccountManagerService.Session {
    private final String authTokenType;

    public GetAuthTokenLabelTask(AccountManagerService service, FUserAccounts accounts, IAccountManagerResponse response,
                                 String accountType, String authTokenType) {
        service.super(accounts, response, accountType, false, false, null, false, false, 0);
        this.authTokenType = authTokenType;
    }

    @Override
    public void run() throws RemoteException {
        // With no authenticator bound yet, this call only binds and asks nothing.
        if (authenticator == null) {
            bind();
            return;
        }
        authenticator.getAuthTokenLabel(this, authTokenType);
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        // Only the label is passed on; any other keys the authenticator returned are dropped. A
        // null result still goes on as null.
        if (result != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_AUTH_TOKEN_LABEL, result.getString(AccountManager.KEY_AUTH_TOKEN_LABEL));
            super.onResult(bundle);
        } else {
            super.onResult(null);
        }
    }

    @Override
    public String toDebugString(long now) {
        return super.toDebugString(now) + ", getAuthTokenLabel, " + accountType + ", authTokenType " + authTokenType;
    }
}
