package flipboard.util;

/**
 * What the user's first table of contents is built from: how the user signed up (into an account they had, and
 * by which sign-in method).
 */
public class TOCBuilder {
    public static boolean existingUser;
    public static String signInMethod;
}
