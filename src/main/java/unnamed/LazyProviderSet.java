/*
 * Set of values gathered from ValueProviders, each provider called only when the set is first
 * read. Until then, added providers wait in pending. get() creates resolved, calls every pending
 * provider and then drops pending. A provider added after that is called at once. Equal values
 * collapse into one element.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lazy set.
 */
public class LazyProviderSet<T> implements ValueProvider<Set<T>>
{
    public volatile Set<T> resolved = null;
    public volatile Set<ValueProvider<T>> pending = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public LazyProviderSet(Collection<ValueProvider<T>> pending)
    {
        this.pending.addAll(pending);
    }

    public static LazyProviderSet<?> fromCollection(final Collection<ValueProvider<?>> javaProviders)
    {
        // The argument is cast to a raw Set, and the constructor copies its providers into
        // pending.
        Set set = (Set) javaProviders;

        return new LazyProviderSet<>(set);
    }

    public synchronized void addProvider(ValueProvider<T> provider)
    {
        if (resolved == null)
        {
            pending.add(provider);
        }
        else
        {
            resolved.add(provider.get());
        }
    }

    @Override
    public Set<T> get()
    {
        // Double-checked locking on pending, which turns null only once resolved is filled, so
        // other threads wait for the set instead of seeing it partly filled.
        if (pending != null)
        {
            synchronized (this)
            {
                if (resolved == null)
                {
                    resolved = Collections.newSetFromMap(new ConcurrentHashMap<>());

                    resolvePending();
                }
            }
        }

        // The unmodifiable wrapper is a view, so values added later through addProvider also show
        // in sets returned earlier.
        return Collections.unmodifiableSet(resolved);
    }

    public final synchronized void resolvePending()
    {
        for (ValueProvider<T> provider : this.pending)
        {
            resolved.add(provider.get());
        }

        pending = null;
    }
}
