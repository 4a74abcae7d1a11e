// Stand-in for the native engine core's custom encryption callback (gomobile-bound "worker" library).
package worker;

/** Registered for STORAGE it seals secure-storage values, for NETWORK resourceApi bodies. */
public interface CustomEncryptioner {
    int STORAGE = 0;
    int NETWORK = 1;

    String encrypt(String data);

    String decrypt(String data);
}
