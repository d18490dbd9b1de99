package kd.bos.dataentity.entity;

/** Stand-in for Cosmic's LocaleString: one text; getLocaleValue() and toString() give it. */
public class LocaleString implements ILocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
