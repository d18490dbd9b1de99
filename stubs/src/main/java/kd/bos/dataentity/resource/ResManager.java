package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Stand-in for Cosmic's ResManager: one language here, so the text itself ({0}... filled when arguments are given). */
public final class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }
}
