/*
 * Models the outcome of an action as one of three kinds: a shared Idle instance, a Success with a
 * message, or a Fail with a message. Success and Fail compare and hash by their message alone, so
 * two results of the same kind with equal text are equal. Success can also be built with no
 * argument, which gives it an empty message.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ActionResult {
    public ActionResult() {
    }

    /**
     * The marker argument is ignored; this only chains to the no-argument constructor.
     */
    public ActionResult(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Idle extends ActionResult {
        public static final Idle IDLE = new Idle();

        public Idle() {
        }
    }

    public static final class Success extends ActionResult {

        public final String msg;

        public Success(String msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");

            this.msg = msg;
        }

        public final String getMsg() {
            return this.msg;
        }

        /**
         * Bit 1 of defaultsMask swaps the given msg for an empty string. For example, Success()
         * passes null with mask 1, so msg becomes "" and the null never reaches the not-null
         * check.
         */
        public Success(String msg, int defaultsMask, DefaultConstructorMarker marker) {
            this((defaultsMask & 1) != 0 ? "" : msg);
        }

        public Success() {
            this((String) null, 1, (DefaultConstructorMarker) null);
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ActionResult.Success)) {
                return false;
            } else {
                ActionResult.Success that = (ActionResult.Success) other;
                // Equality rests only on the message text, so new Success("ok") equals any other
                // Success("ok").
                return Intrinsics.areEqual(this.msg, that.msg) ? true : false;
            }
        }

        public int hashCode() {
            // Hashes the message only, which keeps it consistent with equals.
            return this.msg.hashCode();
        }

        public String toString() {
            return "Success(msg=" + this.msg + ")";
        }

    }

    public static final class Fail extends ActionResult {

        public final String msg;

        /**
         * A null message throws at once through the not-null check, so getMsg never returns null.
         */
        public Fail(String msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            this.msg = msg;
        }

        public final String getMsg() {
            return this.msg;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof ActionResult.Fail)) {
                return false;
            } else {
                ActionResult.Fail that = (ActionResult.Fail) other;
                return Intrinsics.areEqual(this.msg, that.msg) ? true : false;
            }
        }

        public int hashCode() {
            return this.msg.hashCode();
        }

        public String toString() {
            return "Fail(msg=" + this.msg + ")";
        }

    }


}
