/*
 * Lets the liveness config choose how the face params bytes become the string stored in LiveInfo.
 */
package cn.lansatec.libproject.enc;

/**
 * Encodes the face params handed to the caller.
 */
public interface IEnc {
    String enc(byte[] data);
}
