/*
 * Plain holder; both flags stay false until a sender sets them.
 */
package jaldalix.common.plugin;

import java.util.List;

/**
 * Messages to send together, and how they may go.
 */
public class SendRequest {
    public List<OutgoingMessage> messages;
    public boolean canFallback;
    public boolean httpOnly;
}
