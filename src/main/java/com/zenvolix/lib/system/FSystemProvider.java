/*
 * A content provider used as a cross-process entry point rather than a data store: its table
 * operations only check the Uri and return 0 or null, and onCreate starts SystemBootstrap. call()
 * dispatches on the method name, either wrapping incoming binders in SwapBinder or looking up a
 * binder in ServiceRegistry, and replies in a Bundle under the same key as the method name.
 * ProviderCaller is the client side: it sends a method name and Bundle to the provider URI taken
 * from FManifest, using the app context's ContentResolver.
 */
package com.zenvolix.lib.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenvolix.lib.FCore;
import com.zenvolix.lib.client.proxy.FManifest;

import java.util.ArrayList;

import unnamed.ServiceRegistry;
import unnamed.SwapBinder;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SystemBootstrap;

public final class FSystemProvider extends ContentProvider {

    /**
     * The table operations reject only a null Uri; otherwise they report zero rows or no result.
     */
    @Override
    public int delete(@NonNull Uri p0, @Nullable String p1, @Nullable String[] p2) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return 0;
    }

    @Override
    public String getType(@NonNull Uri p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri p0, @Nullable ContentValues p1) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri p0, @Nullable String[] p1, @Nullable String p2, @Nullable String[] p3, @Nullable String p4) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return null;
    }

    @Override
    public int update(@NonNull Uri p0, @Nullable ContentValues p1, @Nullable String p2, @Nullable String[] p3) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return 0;
    }


    /**
     * Bootstrap runs when the platform creates the provider; returning true reports that creation
     * succeeded.
     */
    @Override
    public boolean onCreate() {
        SystemBootstrap.INSTANCE.start();
        return true;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        try {
            Intrinsics.checkNotNullParameter(method, "method");

            Bundle bundle = new Bundle();

            // Each case returns null when extras or the expected entry is missing, and the caller
            // then receives null from ContentResolver.call.
            switch (method) {
                case "fv_swap_list":
                    if (null == extras) return null;
                    // Without this class loader the Bundle could not unparcel SwapData objects,
                    // and reading them would fail.
                    extras.setClassLoader(SwapData.class.getClassLoader());
                    ArrayList<SwapData> swapList = extras.getParcelableArrayList("fv_swap_list");
                    if (null == swapList) return null;
                    ArrayList<SwapData> res = new ArrayList<>();
                    for (SwapData data : swapList) {
                        // Arguments go in as real binder, client binder, className, interfaceName;
                        // the reply uses the new SwapBinder as both binders, keeps name, and puts
                        // the descriptor read from swapBinder.binder in both string slots.
                        SwapBinder swapBinder = new SwapBinder(data.realBinder, data.clientBinder, data.className, data.interfaceName);
                        // getInterfaceDescriptor can throw RemoteException, which the catch below
                        // rethrows unchanged.
                        res.add(new SwapData(swapBinder, swapBinder, data.name, swapBinder.binder.getInterfaceDescriptor(),
                                swapBinder.binder.getInterfaceDescriptor()));
                    }
                    bundle.putParcelableArrayList("fv_swap_list", res);
                    return bundle;
                case "fv_swap":
                    if (null == extras) return null;
                    extras.setClassLoader(SwapData.class.getClassLoader());
                    SwapData swap = extras.getParcelable("fv_swap");
                    if (null == swap) return null;
                    // Same wrapping as the list case, but the SwapBinder itself is returned under
                    // "fv_swap" instead of being packed in SwapData.
                    IBinder swapped = new SwapBinder(swap.realBinder, swap.clientBinder, swap.className, swap.interfaceName);
                    bundle.putBinder("fv_swap", swapped);
                    return bundle;
                case "fv_service":
                    String name = extras == null ? null : extras.getString("fv_service");
                    if (null == name) return null;
                    // The reply carries whatever the registry holds for this name.
                    IBinder service = ServiceRegistry.services.get(name);
                    bundle.putBinder("fv_service", service);
                    return bundle;
            }

            // Method names not handled above fall through to ContentProvider's own call.
            return super.call(method, arg, extras);
        } catch (Throwable t) {
            // Passes the original throwable on without wrapping it, so checked exceptions reach
            // the platform unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions (e.g. RemoteException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable keeps its own type; the
        // RuntimeException return type only lets the caller write throw.
        throw (T) thrown;
    }

    public static final class ProviderCaller {

        public Bundle callSystem(String method, Bundle bundle) {

            // The URI is parsed again from FManifest on every call.
            Uri uri = Uri.parse(FManifest.INSTANCE.getSystemProvider());

            // Passes a null arg, so the provider sees only the method name and extras; the result
            // may be null when the provider returns null.
            return FCore.Companion.get().getContext().getContentResolver().call(uri, method, null, bundle);

        }

    }

    /**
     * A single shared caller; it keeps no state.
     */
    public final static ProviderCaller caller = new ProviderCaller();

}
