// Stand-in for play-services-base's sign-in response (not served): the app only hands it on, so
// it has no members.
package com.google.android.gms.signin.internal;

public class zak {
}
