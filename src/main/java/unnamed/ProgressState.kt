package unnamed

/** Progress of an install run; [Done] once every app is installed for every chosen user. */
sealed class ProgressState {
    /**
     * A class, not an object, so each Done is a new instance that is not equal to another.
     */
    class Done : ProgressState()
}
