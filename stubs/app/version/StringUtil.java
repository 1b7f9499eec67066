package app.version;

/**
 * Stand-in for the decoder of VersionUtil's hidden brand token. The token stays hidden: nothing is
 * decoded, the token comes back as it is, so the package names built from it match no installed app.
 */
final class StringUtil {
    static String decode(String token) {
        return token;
    }
}
