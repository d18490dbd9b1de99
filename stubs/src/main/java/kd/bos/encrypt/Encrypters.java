package kd.bos.encrypt;

/** Stand-in for Cosmic's Encrypters: nothing is encrypted here, so decode returns its input. */
public final class Encrypters {
    private Encrypters() {
    }

    public static String decode(String text) {
        return text;
    }
}
