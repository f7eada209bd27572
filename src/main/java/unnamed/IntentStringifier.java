/*
 * Formats an Intent for the logging library as "Intent { ... }". EngineUtils.appendIntent writes
 * the body into a builder presized to 128 characters, and any object that is not an Intent fails
 * the cast.
 */
package unnamed;

import android.content.Intent;

import com.elvishew.xlog.formatter.message.object.ObjectFormatter;

public class IntentStringifier implements ObjectFormatter<Object>
{
    @Override
    public String format(Object object)
    {
        Intent intent = (Intent) object;
        StringBuilder sb = new StringBuilder(128);

        sb.append("Intent { ");
        EngineUtils.appendIntent(intent, sb);
        sb.append(" }");

        return sb.toString();
    }
}
