/*
 * Writer that sends text to logcat at debug level under a fixed tag, with one log call per line.
 * Characters build up in a reused StringBuilder until a newline, flush or close.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public final class LogcatWriter extends Writer {
    public final String tag;

    public StringBuilder buffer = new StringBuilder(128);

    public LogcatWriter(String tag) {
        this.tag = tag;
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    /**
     * Newlines end a line and are not logged themselves. For "ab\n\ncd" it logs "ab", skips the
     * empty line and keeps "cd" until flush or close.
     */
    @Override // java.io.Writer
    public void write(char[] chars, int offset, int count) {
        int end = offset + count;
        for (int index = offset; index < end; index++) {
            char c = chars[index];
            if (c == '\n') {
                flushLine();
            } else {
                this.buffer.append(c);
            }
        }
    }

    public final void flushLine() {
        if (this.buffer.length() > 0) {
            Log.d(this.tag, this.buffer.toString());
            StringBuilder sb = this.buffer;
            sb.delete(0, sb.length());
        }
    }
}
