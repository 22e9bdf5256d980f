// Stand-in for the maker's client library codec that encodes request header parameters (UTF-8, Base64).
package jp.go.cydetia.client.common.util.text.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class StringCodec {
    private StringCodec() {
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
