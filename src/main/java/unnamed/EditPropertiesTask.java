package unnamed;

import android.accounts.IAccountManagerResponse;
import android.os.RemoteException;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/** Asks the authenticator of the type for its properties screen. */
public final class EditPropertiesTask extends AccountManagerService.Session {

    public EditPropertiesTask(AccountManagerService service, FUserAccounts accounts, IAccountManagerResponse response,
                              String accountType, boolean expectActivityLaunch) {
        // Unlike CopyAccountTask, this passes the caller's expectActivityLaunch and true as the
        // next argument, with no account name.
        service.super(accounts, response, accountType, expectActivityLaunch, true, null, false, false, 0);
    }

    @Override
    public void run() throws RemoteException {
        // With no authenticator, only bind() runs, and no properties are asked for on this pass.
        if (authenticator == null) {
            bind();
            return;
        }
        authenticator.editProperties(this, accountType);
    }

    @Override
    public String toDebugString(long now) {
        return super.toDebugString(now) + ", editProperties, accountType " + accountType;
    }
}
