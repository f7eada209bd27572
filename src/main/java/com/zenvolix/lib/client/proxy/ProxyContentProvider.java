package com.zenvolix.lib.client.proxy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.zenvolix.lib.common.AppConfig;

import unnamed.ActivityThreadHook;

/**
 * The provider of a proxy slot ":scN" (authority FManifest.getProxyAuthorities(N)). The process
 * manager calls it: "_pre_init_" only starts the slot's process, "_check_" tells whether the slot
 * already runs a clone ("_init_"), "_init_" hands over the clone's config ("_client_config_") and
 * answers with the slot's client binder ("_client_").
 */
public class ProxyContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Nothing is set up at creation. All work happens in call().
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        ActivityThreadHook client = ActivityThreadHook.getInstance();
        Bundle result = new Bundle();
        // A null method throws from the switch.
        switch (method) {
            case "_pre_init_":
                // Returns an empty bundle. Reaching the provider is what starts its process.
                return result;
            case "_check_":
                // Reports whether this process already holds a config, so a second init can be
                // avoided.
                result.putBoolean("_init_", client.isAppConfigInitialized());
                return result;
            case "_init_": {
                // Missing extras or a missing config returns null and skips init.
                if (extras == null) {
                    return null;
                }
                // Must be set before getParcelable, or the Bundle cannot find the AppConfig class.
                extras.setClassLoader(AppConfig.class.getClassLoader());
                AppConfig config = extras.getParcelable("_client_config_");
                if (config == null) {
                    return null;
                }
                client.initProcess(config);
                // client itself is the binder handed back to the caller.
                result.putBinder("_client_", client);
                return result;
            }
            default:
                return super.call(method, arg, extras);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The CRUD methods do nothing and return null or 0.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Subclasses differ only by name, one per slot.
     */
    public static class P0 extends ProxyContentProvider {
    }

    public static class P1 extends ProxyContentProvider {
    }

    public static class P2 extends ProxyContentProvider {
    }
}
