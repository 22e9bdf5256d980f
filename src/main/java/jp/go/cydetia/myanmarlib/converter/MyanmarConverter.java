package jp.go.cydetia.myanmarlib.converter;

/**
 * Single-method contract for text conversion; this interface says nothing about how null or empty
 * input is handled.
 */
public interface MyanmarConverter {

    /**
     *  テキストを変換する。
     *
     *  @param text 変換前のテキスト
     *  @return 変換後のテキスト
     */
    public String convert(String text);
}
