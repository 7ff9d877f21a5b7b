// Stand-in for the outside com.dralatro.encrypt library's EncryptReader: reads a file written
// encrypted with Encryption.desEncryption under KEY and gives its plain bytes as a stream.
package com.dralatro.encrypt;

import com.dralatro.common.Encryption;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EncryptReader extends ByteArrayInputStream {

    /** The key the profile file is encrypted with. */
    public static final String KEY = "userInfo";

    /**
     * @throws java.io.FileNotFoundException when the file is missing
     */
    public EncryptReader(String path) throws IOException {
        super(readDecrypted(path));
    }

    private static byte[] readDecrypted(String path) throws IOException {
        File file = new File(path);
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        byte[] data = new byte[(int) file.length()];
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        byte[] plain = new byte[data.length];
        Encryption.desDecrypt(plain, data, KEY);
        return plain;
    }
}
