package kd.bos.dataentity.entity;

/** Stand-in for Cosmic's multi-language text: one text here. */
public interface ILocaleString {
    String getLocaleValue();
}
