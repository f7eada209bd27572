package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Creates a dispatcher from a list of providers.
 */
public interface DispatcherProvider {
    /**
     * @return A hint describing what is expected from the implementation
     *         of this interface, used when something goes wrong.
     */
    String hintOnError();

    /**
     * @return The priority of this provider
     */
    int getLoadPriority();

    /**
     * Creates the dispatcher.
     * @param providers The dispatcher providers
     * @return The created dispatcher
     */
    MainCoroutineDispatcher createDispatcher(List<? extends DispatcherProvider> providers)
            throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException;
}
