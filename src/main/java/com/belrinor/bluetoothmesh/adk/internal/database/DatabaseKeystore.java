/*
 * Encrypts and decrypts database content with an AES/CBC/PKCS7 key kept in the Android Keystore
 * under a fixed alias, and creates that key on first use. Ciphertext and IV are stored together as
 * one Base64 string, so decryptBytes can rebuild the IV from what encryptBytes produced. One
 * Cipher instance is shared and re-initialised on every call.
 */
package com.belrinor.bluetoothmesh.adk.internal.database;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class DatabaseKeystore {

    private KeyStore keyStore;
    private Cipher cipher;

    /**
     * Built from '-' and '_', which the standard Base64 alphabet used here never emits, so
     * splitting on it cannot cut through an encoded part.
     */
    private static String CIPHER_IV_SEPARATOR = "-_-";
    private static String ALIAS = "BluetoothMeshDatabase";
    private static String PROVIDER = "AndroidKeyStore";

    public DatabaseKeystore() throws DatabaseException {
        try {
            keyStore = KeyStore.getInstance(PROVIDER);
            // load(null) initialises the Android Keystore, which needs no file or password.
            keyStore.load(null);

            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

            if (getKey() == null) {
                createKey();
            }

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException |
                CertificateException | NoSuchPaddingException | IOException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Reloads the keystore and looks the alias up on each call; when no entry exists a new key is
     * generated, so a missing key is replaced instead of reported.
     */
    private SecretKey getKey() throws DatabaseException {
        try {
            keyStore.load(null);
            KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(ALIAS, null);

            if (entry != null) {
                return entry.getSecretKey();
            } else {
                return createKey();
            }
        } catch (IOException | InvalidAlgorithmParameterException | NoSuchProviderException | NoSuchAlgorithmException | CertificateException | KeyStoreException | UnrecoverableEntryException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * The Android Keystore provider stores the generated key under ALIAS, limited to encrypt and
     * decrypt with CBC and PKCS7 to match the cipher transformation.
     */
    private SecretKey createKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, PROVIDER);

        keyGenerator.init(new KeyGenParameterSpec.Builder(
                ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());

        return keyGenerator.generateKey();
    }

    /**
     * Encrypt mode without an IV lets the cipher pick a fresh random one, read back with getIV;
     * the output is Base64(ciphertext), then the separator, then Base64(IV).
     */
    String encryptBytes(byte[] bytes) throws DatabaseException {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            return Base64.encodeToString(cipher.doFinal(bytes), Base64.DEFAULT) + CIPHER_IV_SEPARATOR +
                    Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
        } catch (IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            throw new DatabaseException(e);
        }
    }

    String encryptString(String str) throws DatabaseException {
        return encryptBytes(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Expects exactly the encryptBytes format: part 0 is the ciphertext and part 1 the IV; a
     * string without the separator has no part 1.
     */
    byte[] decryptBytes(String str) throws DatabaseException {
        try {
            String[] split = str.split(CIPHER_IV_SEPARATOR);
            IvParameterSpec param = new IvParameterSpec(Base64.decode(split[1], Base64.DEFAULT));
            cipher.init(Cipher.DECRYPT_MODE, getKey(), param);
            return cipher.doFinal(Base64.decode(split[0], Base64.DEFAULT));
        } catch (InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | InvalidKeyException e) {
            throw new DatabaseException(e);
        }
    }

    String decryptString(String str) throws DatabaseException {
        return new String(decryptBytes(str));
    }

}
