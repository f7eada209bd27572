package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public final class ListViewScroller
{
    /**
     * Scroll the listview by the specified amount of pixels.
     *
     * @param view a listview
     * @param y    an amount of pixels to scroll by, down is positive and up is negative
     */
    public static void scrollListBy(ListView view, int y)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            view.scrollListBy(y);
        }
        else
        {
            int firstPos = view.getFirstVisiblePosition();
            if (firstPos == AdapterView.INVALID_POSITION)
                return;

            View firstView = view.getChildAt(0);
            if (firstView == null) return;

            // Example: first row top at 0 and y = 30 places that row at -30, shifting content up
            // by 30 pixels.
            int newTop = firstView.getTop() - y;
            view.setSelectionFromTop(firstPos, newTop);
        }
    }
}
