package com.wellelia.pushmedium;

import android.content.Context;

import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Login: the token goes out unencoded (topic 0x01); the codec key is the MD5 of the token, which
 * the server derives the same way.
 */
public class LoginRequest {

    private Context context;
    private String token;

    public LoginRequest(Context context) {
        this.context = context;
    }

    public void send(SocketChannel channel, String token) throws IOException {
        this.token = token;
        MessageFactory factory = new MessageFactory(context);
        // Written straight to the channel rather than queued, so the login is never encoded.
        BufferReader.writeFully(channel,
                factory.build(0x00, 0x01, token.getBytes(StandardCharsets.US_ASCII)));
    }

    // the 16-byte key of the token last sent
    public byte[] buildKey() {
        try {
            // send must have run first, since token is null before that; MD5 gives the 16 bytes
            // that xorWithKeyOffset indexes.
            return MessageDigest.getInstance("MD5").digest(token.getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
