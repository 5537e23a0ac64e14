package jaldalix.common.plugin;

public final class UserSyncUtils {
    private UserSyncUtils() {
    }

    public static boolean isSameUser(String uid, String otherUid) {
        return uid == null ? otherUid == null : uid.equals(otherUid);
    }
}
