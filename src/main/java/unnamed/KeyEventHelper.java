/*
 * Routes a key event to its handlers, rebuilding the dispatch order by hand for activities and
 * dialogs before API 28. dispatchKeyEventCompat passes the event straight to the dispatcher on API
 * 28 and later; otherwise it picks the activity, dialog or view path. The activity and dialog
 * paths try each handler in turn and stop at the first that returns true. The action bar menu
 * method and the dialog key-listener field are each looked up once and cached in static fields,
 * and a flag records that the lookup was tried even when it failed.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.core.view.KeyEventDispatcher;
import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyEventHelper
{
    /**
     * Set after the first lookup of the dialog listener field, so a failed lookup is not retried;
     * the field stays null in that case.
     */
    public static boolean dialogKeyListenerChecked;
    public static Field dialogKeyListenerField;

    /**
     * Set after the first lookup of onMenuKeyEvent, so a missing method is looked up only once and
     * then stays null.
     */
    public static boolean menuKeyEventChecked;
    public static Method onMenuKeyEventMethod;

    public interface KeyDispatcher
    {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    public static boolean dispatchKeyEventCompat(KeyDispatcher dispatcher,
                                                 View listeningView,
                                                 Window.Callback callback,
                                                 KeyEvent event)
    {
        // Without a dispatcher nothing can handle the event, so it is reported as unhandled on
        // every API level.
        if (dispatcher == null) return false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            return dispatcher.dispatchKeyEvent(event);
        }
        else if (callback instanceof Activity)
        {
            // before API 28, activities are dispatched through their own key event path
            return dispatchActivityKeyEvent((Activity) callback, event);
        }
        else if (callback instanceof Dialog)
        {
            // before API 28, dialogs are dispatched through their own key event path
            return dispatchDialogKeyEvent((Dialog) callback, event);
        }
        else
        {
            // give the listening view precedence over the dispatcher
            return (listeningView != null && KeyEventDispatcher.dispatchBeforeHierarchy(listeningView, event)) || dispatcher.dispatchKeyEvent(event);
        }
    }

    /**
     * Mirrors the Activity dispatch order: user interaction, action bar menu key, window, decor
     * unhandled-key listeners, then the activity itself; the first handler to return true stops
     * the chain.
     */
    public static boolean dispatchActivityKeyEvent(Activity activity, KeyEvent event)
    {
        // Runs for every event before any handler, whether or not a later step consumes the event.
        activity.onUserInteraction();

        Window window = activity.getWindow();
        if (window.hasFeature(Window.FEATURE_ACTION_BAR))
        {
            ActionBar actionBar = activity.getActionBar();
            // Only the menu key is offered to the action bar, and only when the window has the
            // action-bar feature and an action bar exists.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    && actionBar != null && dispatchActionBarKeyEvent(actionBar, event))
                return true;
        }

        // The window's view hierarchy is tried before the decor's unhandled-key listeners and the
        // activity fallback.
        if (window.superDispatchKeyEvent(event)) return true;

        View decor = window.getDecorView();
        if (dispatchBeforeCallback(decor, event)) return true;

        // As the last step, KeyEvent.dispatch hands the event to the activity's own key callbacks.
        // It uses the decor's dispatcher state, when a decor exists, to track long presses.
        return event.dispatch(activity, decor != null ? decor.getKeyDispatcherState() : null, activity);
    }

    public static boolean dispatchDialogKeyEvent(Dialog dialog, KeyEvent event)
    {
        // The dialog's key listener, read from its private field, gets the event before the window
        // does.
        DialogInterface.OnKeyListener keyListener = getDialogKeyListener(dialog);
        if (keyListener != null && keyListener.onKey(dialog, event.getKeyCode(), event))
            return true;

        Window window = dialog.getWindow();
        if (window.superDispatchKeyEvent(event)) return true;

        View decor = window.getDecorView();
        if (dispatchBeforeCallback(decor, event)) return true;

        return event.dispatch(dialog, decor != null ? decor.getKeyDispatcherState() : null, dialog);
    }

    public static boolean dispatchActionBarKeyEvent(ActionBar actionBar, KeyEvent event)
    {
        if (!menuKeyEventChecked)
        {
            // The method is looked up on the runtime class of the first action bar seen, and later
            // calls reuse the cached result.
            Class<?> clazz = actionBar.getClass();

            try
            {
                // ActionBar#onMenuKeyEvent is looked up reflectively
                onMenuKeyEventMethod = clazz.getMethod("onMenuKeyEvent", KeyEvent.class);
            }
            catch (NoSuchMethodException e)
            {
                // leave the method null
            }

            menuKeyEventChecked = true;
        }

        if (onMenuKeyEventMethod != null)
        {
            try
            {
                return (Boolean) onMenuKeyEventMethod.invoke(actionBar, event);
            }
            catch (IllegalAccessException | InvocationTargetException e)
            {
                // An invocation that fails or throws counts as unhandled.
                return false;
            }
        }
        return false;
    }

    public static boolean dispatchViewKeyEvent(View view, KeyEvent event)
    {
        return KeyEventDispatcher.dispatchBeforeHierarchy(view, event);
    }

    /**
     * Hands a key event the hierarchy left unhandled to the views' unhandled-key listeners below
     * API 28; ViewCompat keeps this step package-private, so it is called reflectively.
     */
    private static boolean dispatchBeforeCallback(View root, KeyEvent event)
    {
        try
        {
            // Unlike the other reflective targets, this method is looked up on every call. Any
            // lookup or invocation failure reports the event as unhandled.
            Method method = ViewCompat.class.getDeclaredMethod("dispatchUnhandledKeyEventBeforeCallback", View.class, KeyEvent.class);
            method.setAccessible(true);
            return (Boolean) method.invoke(null, root, event);
        }
        catch (ReflectiveOperationException e)
        {
            return false;
        }
    }

    public static DialogInterface.OnKeyListener getDialogKeyListener(Dialog dialog)
    {
        if (!dialogKeyListenerChecked)
        {
            try
            {
                // The field is read from Dialog itself, so instances of every subclass go through
                // the same Field object.
                dialogKeyListenerField = Dialog.class.getDeclaredField("mOnKeyListener");
                dialogKeyListenerField.setAccessible(true);
            }
            catch (NoSuchFieldException e)
            {
                // leave the field null
            }

            dialogKeyListenerChecked = true;
        }
        if (dialogKeyListenerField != null)
        {
            try
            {
                // Returns whatever listener is stored, which is null when none was set.
                return (DialogInterface.OnKeyListener) dialogKeyListenerField.get(dialog);
            }
            catch (IllegalAccessException e)
            {
                return null;
            }
        }
        return null;
    }
}
