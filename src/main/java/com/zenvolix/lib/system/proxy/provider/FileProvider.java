package com.zenvolix.lib.system.proxy.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The host's file provider (authority FManifest.getProxyFileProvider()), through which a clone's
 * files are handed to other apps as content Uris. Its paths are res/xml/proc_file_paths.xml.
 */
public class FileProvider extends androidx.core.content.FileProvider {

    private final Context context;
    private final String authority;

    /**
     * The no-argument constructor lets the system create the provider from the manifest. Such an
     * instance has no context or authority, so only instances from getInstance can build Uris.
     */
    public FileProvider() {
        this(null, null);
    }

    private FileProvider(Context context, String authority) {
        this.context = context;
        this.authority = authority;
    }

    /** The Uri maker of the provider with this authority. */
    public static FileProvider getInstance(Context context, String authority) {
        return new FileProvider(context, authority);
    }

    public Uri getUriForFile(File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
