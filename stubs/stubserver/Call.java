// Part of the server stand-in (see StubServer): one request, its parameters decoded.
package stubserver;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Call {
    public final String host;
    public final String path;
    public final String method;
    /** Query and form parameters, URL-decoded. */
    public final Map<String, String> params;

    Call(String host, String path, String method, Map<String, String> params) {
        this.host = host;
        this.path = path;
        this.method = method;
        this.params = params;
    }

    public String param(String name) {
        return params.get(name);
    }

    /** The parameter decrypted with the AES key of this call's host. */
    public String dec(String name) {
        return dec(name, StubServer.KEYS.get(host));
    }

    /** The parameter decrypted as the app's AesUtil encrypts it (AES/ECB/PKCS5, Base64); null if it does not decrypt. */
    public String dec(String name, String key) {
        String value = params.get(name);
        if (value == null || key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // a '+' of Base64 that was sent without URL-encoding arrives as a space
            byte[] plain = cipher.doFinal(Base64.decodeBase64(value.replace(' ', '+')));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
