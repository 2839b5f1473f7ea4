/*
 * a always throws GeneralSecurityException before it reads in or writes out, so callers see a
 * failure for every stream and key.
 */
package com.melnetor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

/**
 * The cipher of resources stored by old versions. The project does not include it, so every
 * stream is refused and the migration stops, keeping the old files.
 */
public class StreamCipher {

    public void a(InputStream in, OutputStream out, String key) throws GeneralSecurityException, IOException {
        throw new GeneralSecurityException("resource cipher not available");
    }
}
