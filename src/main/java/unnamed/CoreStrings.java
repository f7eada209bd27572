package unnamed;

import com.app.clone.box.R;

/**
 * The engine's user-facing messages, as string resource ids.
 */
public final class CoreStrings {
    /**
     * Each constant is the same int as the R entry it names.
     */
    public static final int not_install_app = R.string.not_install_app;
    public static final int export_success = R.string.export_success;
    public static final int export_data_error = R.string.export_data_error;
    public static final int decompression_error = R.string.decompression_error;
    public static final int parse_data_error = R.string.parse_data_error;

    private CoreStrings() {
    }
}
