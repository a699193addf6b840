/*
 * Computes HMAC-MD5 over byte arrays with a key fixed at construction, using the javax.crypto Mac.
 * The Mac is initialised in the constructor, and doFinal resets it after each sign call, so calls
 * do not affect one another.
 */
package com.obbenix.weather.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5Signer {
    private final String algorithm = "HmacMD5";
    private Mac mac;
    private SecretKeySpec secretKey;

    public HmacMd5Signer(byte[] secret)
            throws InvalidKeyException, NoSuchAlgorithmException {
        init(secret);
    }

    private void init(byte[] secret) throws InvalidKeyException ,NoSuchAlgorithmException {
        secretKey = new SecretKeySpec(secret, algorithm);
        mac = Mac.getInstance(algorithm);
        mac.init(secretKey);
    }

    public byte[] sign(byte[] data) {
        return mac.doFinal(data);
    }
}
