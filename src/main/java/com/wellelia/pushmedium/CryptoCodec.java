/*
 * Process-wide codec that transforms packets in place by passing their bytes, a shared key and an
 * offset for each direction to DeviceIdCodec.xorWithKeyOffset. The send and receive offsets
 * advance separately, by the number of bytes processed modulo 16. Each packet must therefore pass
 * through exactly once and in stream order.
 */
package com.wellelia.pushmedium;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CryptoCodec {

    private static CryptoCodec instance = null;
    private byte[] key;
    private byte sendSeq;
    private byte recvSeq;

    private CryptoCodec() {
    }

    public static CryptoCodec getInstance() {
        if (instance == null) {
            instance = new CryptoCodec();
        }
        return instance;
    }

    /**
     * Reads from the current position up to the limit but writes back from position 0 and then
     * flips, so call it with position 0. Example: sendSeq 14 and a 5-byte packet give (14+5)%16 =
     * 3.
     */
    public void encrypt(ByteBuffer packet) {
        packet.order(ByteOrder.LITTLE_ENDIAN);
        int size = packet.limit();
        byte[] temp = new byte[size];
        packet.get(temp);
        byte[] encrypted = DeviceIdCodec.xorWithKeyOffset(temp, this.key, this.sendSeq);
        packet.position(0);
        packet.put(encrypted);
        packet.flip();
        this.sendSeq = (byte) ((this.sendSeq + size) % 16);
    }

    /**
     * Uses the whole backing array regardless of position or limit, so the buffer's capacity must
     * equal the packet length, as it does for buffers from readFully.
     */
    public void decrypt(ByteBuffer packet) {
        byte[] temp = packet.array();
        byte[] decrypted = DeviceIdCodec.xorWithKeyOffset(temp, this.key, this.recvSeq);
        packet.position(0);
        packet.put(decrypted);
        packet.flip();
        this.recvSeq = (byte) ((this.recvSeq + temp.length) % 16);
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte getSendSeq() {
        return sendSeq;
    }


    public void setSendSeq(byte sendSeq) {
        this.sendSeq = sendSeq;
    }


    public byte getRecvSeq() {
        return recvSeq;
    }


    public void setRecvSeq(byte recvSeq) {
        this.recvSeq = recvSeq;
    }
}
