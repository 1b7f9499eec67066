/* Stand-in for the player engine fork (not rebuilt): plain, called members only. */
package crypto;

/** The crypto data of one encrypted sample. */
public final class SampleCryptoInfo {
    public int numSubSamples;
    public int[] numBytesOfClearData;
    public int[] numBytesOfEncryptedData;
    public byte[] key;
    public byte[] iv;
    public int mode;
    public int encryptedBlocks;
    public int clearBlocks;
}
