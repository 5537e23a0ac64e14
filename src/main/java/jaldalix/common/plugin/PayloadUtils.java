/*
 * Static helpers that render outgoing messages for log output.
 */
package jaldalix.common.plugin;

import java.util.List;

public final class PayloadUtils {
    private PayloadUtils() {
    }

    /**
     * One line for the log: each message's id, sync id and size.
     */
    public static String describe(List<OutgoingMessage> messages) {
        // A null list gives "[]", the same text as an empty list.
        if (messages == null) {
            return "[]";
        }
        StringBuilder builder = new StringBuilder("[");
        for (OutgoingMessage message : messages) {
            // A length above 1 means an entry already follows the bracket, so a separator is
            // needed.
            if (builder.length() > 1) {
                builder.append(", ");
            }
            // Null data counts as 0 bytes; for example, two messages give [{id=1, syncId=0,
            // bytes=3}, {id=2, syncId=0, bytes=0}].
            builder.append("{id=").append(message.id).append(", syncId=").append(message.syncId)
                    .append(", bytes=").append(message.data == null ? 0 : message.data.length).append('}');
        }
        return builder.append(']').toString();
    }
}
