// Stand-in for the speech client library's task kinds (recognition, translation, synthesis, language identification).
package jp.go.cydetia.speech.common;

public enum TaskType {
    Recognition,
    Translation,
    Synthesis,
    LanguageIdentification
}
