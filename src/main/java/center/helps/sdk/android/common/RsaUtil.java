/*
 * Encrypts a UTF-8 string with an RSA public key and returns Base64 without line breaks.
 */
package center.helps.sdk.android.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    public static String encrypt(String data, String publicKey) {
        try {
            // The key must be Base64 of X.509 SubjectPublicKeyInfo bytes. PKCS#1 padding limits
            // the input: a 2048-bit key fits at most 256 - 11 = 245 bytes. A bad key or longer
            // data is logged and yields "".
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            CommonUtil.logd("RsaUtil", "encrypt:" + e);
            return "";
        }
    }
}
