/*
 * Common contract for error-code enums, so exceptions can carry any of them by this type.
 */
package kd.bos.dmo.plugin.exception;

public interface ErrorCode {

    int getCode();

    String getCodeStr();

    String getDescription();

    String toString();
}
