/*
 * Plain holder for crash-capture settings and state in public fields. The constructor sets every
 * boolean to false, lastError to 0 and versionName to null; dumpPath is not assigned there, so it
 * stays null.
 */
package unnamed;

public class CrashConfig {

    public boolean enabled;
    public boolean nativeEnabled;
    public boolean javaEnabled;
    public boolean anrEnabled;
    public boolean logcatEnabled;
    public String versionName;
    public boolean debugMode;
    public boolean forceUpload;
    public int lastError;
    public boolean uploaded;
    public String dumpPath;

    public CrashConfig() {
        this.enabled = false;
        this.nativeEnabled = false;
        this.javaEnabled = false;
        this.anrEnabled = false;
        this.logcatEnabled = false;
        this.versionName = null;
        this.debugMode = false;
        this.forceUpload = false;
        this.lastError = 0;
        this.uploaded = false;
    }
}
