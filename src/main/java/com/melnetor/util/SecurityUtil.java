/*
 * Hashes each signing certificate of this package with SHA-256, writes the digest as lowercase hex
 * and compares it with RELEASE_CERT_SHA256; any match returns true. Lookup or hashing errors are
 * logged and end in false.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Checks that the installed package is signed with the release certificate. No release
 * certificate digest is part of the project, so no package passes.
 */
public class SecurityUtil {
    private static final String RELEASE_CERT_SHA256 = null;

    public static boolean check(Context context, String tag) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) return false;
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                // %02x gives two lowercase hex digits per byte, so a 32-byte digest becomes 64
                // characters.
                for (byte b : digest) hex.append(String.format("%02x", b));
                if (hex.toString().equals(RELEASE_CERT_SHA256)) return true;
            }
        } catch (Exception e) {
            Log.w(tag, "signature check failed", e);
        }
        Log.w(tag, "package is not release-signed");
        return false;
    }
}
