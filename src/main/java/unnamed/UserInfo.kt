package unnamed

import com.app.clone.box.R

/** A user space as the app shows it: the engine user's id and a name made from it. */
data class UserInfo(val id: Int) {
    /**
     * Computed on every read. Equality and hashCode use id only, because name is not a constructor
     * property.
     */
    val name: String
        get() = App.getContext().getString(R.string.user_space_name, id)
}
