package unnamed

import android.os.Binder

/** A server-side record that doubles as the token handed to the client for it. */
open class BaseRecord : Binder()
