/*
 * calcETag reads the file in full blocks through readBlock and keeps each block's SHA-1 in a byte
 * buffer. It then picks the single- or multi-block form by the block count and Base64-encodes the
 * 21-byte result.
 */
package com.ralvodor.publish;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Qiniu's etag of a file: the SHA-1 of each 4 MB block; one block gives 0x16 + its SHA-1, more
 * give 0x96 + the SHA-1 of the blocks' SHA-1s; written in URL-safe Base64.
 */
public class QETag {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public String calcETag(String path) throws IOException, NoSuchAlgorithmException {
        InputStream in = new FileInputStream(path);
        try {
            java.io.ByteArrayOutputStream sha1s = new java.io.ByteArrayOutputStream();
            byte[] block = new byte[BLOCK_SIZE];
            int blocks = 0;
            int n;
            // A 10 MB file gives blocks of 4, 4 and 2 MB, so 60 bytes of digests and the
            // multi-block form.
            while ((n = readBlock(in, block)) > 0) {
                MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                sha1.update(block, 0, n);
                sha1s.write(sha1.digest());
                blocks++;
            }
            byte[] hash;
            if (blocks <= 1) {
                // An empty file has no blocks, so it takes the SHA-1 of empty input.
                byte[] one = blocks == 0 ? MessageDigest.getInstance("SHA-1").digest() : sha1s.toByteArray();
                hash = new byte[21];
                hash[0] = 0x16;
                System.arraycopy(one, 0, hash, 1, 20);
            } else {
                byte[] all = MessageDigest.getInstance("SHA-1").digest(sha1s.toByteArray());
                hash = new byte[21];
                hash[0] = (byte) 0x96;
                System.arraycopy(all, 0, hash, 1, 20);
            }
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    private static int readBlock(InputStream in, byte[] block) throws IOException {
        int total = 0;
        int n;
        // A single read may return fewer bytes than asked, so the loop runs until the block is
        // full or the stream ends; a short block therefore comes only at the end of the file.
        while (total < block.length && (n = in.read(block, total, block.length - total)) > 0) {
            total += n;
        }
        return total;
    }
}
