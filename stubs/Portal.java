/**
 * Stand-in for the portal's sign-in service, which is an outside service the game cannot reach
 * here: it accepts any non-empty name and refuses an empty one.
 */
public final class Portal {

    /**
     * Returns a session id for the player, or null when the sign-in is refused.
     */
    public static String signIn(String name, String password) {
        if (name == null || name.length() == 0) {
            return null;
        }
        return "session-" + name;
    }
}
