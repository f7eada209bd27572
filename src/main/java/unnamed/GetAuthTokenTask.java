package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zenvolix.lib.system.server.accounts.FUserAccounts;

/**
 * Asks the authenticator for an auth token and keeps the token it returns: in the account, or in
 * the token cache until its expiry when the authenticator has custom tokens.
 */
public final class GetAuthTokenTask extends AccountManagerService.Session {
    private final AccountManagerService service;
    private final Bundle loginOptions;
    private final Account account;
    private final String authTokenType;
    private final boolean notifyOnAuthFailure;
    private final boolean customTokens;
    private final String callerPkg;

    public GetAuthTokenTask(AccountManagerService service, FUserAccounts accounts, IAccountManagerResponse response,
                            boolean expectActivityLaunch, Bundle loginOptions, Account account, String authTokenType,
                            boolean notifyOnAuthFailure, boolean customTokens, String callerPkg,
                            String accountType, String accountName) {
        service.super(accounts, response, accountType, expectActivityLaunch, false, accountName, false, false, 0);
        this.service = service;
        this.loginOptions = loginOptions;
        this.account = account;
        this.authTokenType = authTokenType;
        this.notifyOnAuthFailure = notifyOnAuthFailure;
        this.customTokens = customTokens;
        this.callerPkg = callerPkg;
    }

    @Override
    public void run() throws RemoteException {
        // With no authenticator bound yet, this call only binds and asks for no token.
        if (authenticator == null) {
            bind();
            return;
        }
        authenticator.getAuthToken(this, account, authTokenType, loginOptions);
    }

    @Override
    public void onResult(Bundle result) throws RemoteException {
        if (result != null) {
            String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
            if (authToken != null) {
                String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);
                String type = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
                // A token without an account name and type cannot be stored. The call ends as an
                // invalid response, and super.onResult is not reached.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(name)) {
                    onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "the type and name should not be empty");
                    return;
                }
                // The token is stored under the account the authenticator names, not the requested
                // one.
                Account resultAccount = new Account(name, type);
                // Plain tokens go into the account's token map under the accounts lock and are
                // then saved. Custom tokens never enter the account.
                if (!customTokens) {
                    synchronized (accounts.lock) {
                        accounts.authTokensOf(resultAccount).put(authTokenType, authToken);
                    }
                    service.saveAccounts();
                } else {
                    // The expiry is in epoch milliseconds. A missing (0) or past expiry leaves the
                    // token uncached, but the result still reaches the caller.
                    long expiryMs = result.getLong("android.accounts.expiry", 0L);
                    if (expiryMs > System.currentTimeMillis()) {
                        synchronized (service.tokenCaches) {
                            service.tokenCaches.add(new AccountManagerService.TokenCache(resultAccount, accounts.userId,
                                    authTokenType, callerPkg, authToken, expiryMs));
                        }
                    }
                }
            }
        }
        // Every result, with or without a token, reaches the caller unchanged, except in the empty
        // name or type case above.
        super.onResult(result);
    }

    @Override
    public String toDebugString(long now) {
        return super.toDebugString(now) + ", getAuthToken, " + account + ", authTokenType " + authTokenType
                + ", notifyOnAuthFailure " + notifyOnAuthFailure;
    }
}
