package unnamed;

import com.google.android.gms.signin.internal.zak;

/**
 * Receives sign-in results that a {@link ConnectionRunnable} hands over on the owner's thread.
 */
public abstract class ConnectionHandler
{
    public abstract void onSignInResult(zak result);

    /**
     * A plain forward with no thread hop, so the caller must already be on the owner's thread.
     */
    public static void handleResult(ConnectionHandler owner, zak result)
    {
        owner.onSignInResult(result);
    }
}
