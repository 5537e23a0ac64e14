/*
 * Delegates user id comparison to StringUtils.equal from the imported utility library.
 */
package jaldalix.common.plugin;

import com.bytedance.common.utility.StringUtils;

public final class UserSyncUtils {
    private UserSyncUtils() {
    }

    public static boolean isSameUser(String uid, String otherUid) {
        return StringUtils.equal(uid, otherUid);
    }
}
