// Stand-in for the speech client library's support level of one task for one language.
package jp.go.cydetia.speech.common;

public enum SupportStatus {
    Support,
    NotSupport
}
