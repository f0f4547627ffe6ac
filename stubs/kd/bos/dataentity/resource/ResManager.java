// Stand-in for the platform's resource texts: answers the given text.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Returns the text as given, unlike the platform, which looks it up by key and project.
     */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
