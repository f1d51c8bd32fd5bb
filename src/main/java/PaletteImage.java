/*
 * Holds a palette PNG resource in memory so its colours can be swapped: loadResource reads the
 * file, locates the PLTE chunk it expects right after IHDR and copies its colours into entries.
 * updateEntry replaces one colour and rewrites the palette bytes and their CRC in place, and
 * createImage then decodes the edited bytes into a new Image.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PaletteImage {
    /**
     * dataPos is the offset of the first palette byte in data; pngBytes holds the chunk type plus
     * palette, the span the PNG chunk CRC covers.
     */
    public int dataLength;
    public byte[] data;
    public int dataPos = 0;
    public int entryCount = 0;
    public int sourceId = 0;
    public byte[] pngBytes;
    public Image image;
    public ColorEntry[] entries;
    public int width;

    // Rewrites the PLTE chunk (palette and CRC) inside the loaded PNG data
    private void buildPng() {
        // Fills both the type-plus-palette copy used for the CRC and the palette inside data, then
        // stores the CRC right after the palette, where the chunk's CRC field sits.
        int pos = this.dataPos;
        int idx = 0;
        // chunk type "PLTE"
        this.pngBytes[idx++] = 80;
        this.pngBytes[idx++] = 76;
        this.pngBytes[idx++] = 84;
        this.pngBytes[idx++] = 69;

        for (int i = 0; i < this.entryCount; i++) {
            this.pngBytes[idx++] = (byte) (this.entries[i].red & 0xFF);
            this.pngBytes[idx++] = (byte) (this.entries[i].green & 0xFF);
            this.pngBytes[idx++] = (byte) (this.entries[i].blue & 0xFF);
            this.data[pos++] = (byte) (this.entries[i].red & 0xFF);
            this.data[pos++] = (byte) (this.entries[i].green & 0xFF);
            this.data[pos++] = (byte) (this.entries[i].blue & 0xFF);
        }

        int crc = crc32(this.pngBytes, this.pngBytes.length);
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 write the most significant byte first.
            this.data[pos++] = (byte) (crc >> 24 - (i << 3) & 0xFF);
        }
    }

    public final void createImage() {
        try {
            this.image = Image.createImage(this.data, 0, this.dataLength);
        } catch (Exception e) {
        }
    }

    public final void loadResource(int resId, String path) {
        this.sourceId = resId;
        int chunkLen = 0;
        int paletteLength = 0;

        try {
            InputStream is = this.getClass().getResourceAsStream(path);
            this.dataLength = is.available();
            this.data = new byte[this.dataLength];
            if (is != null) {
                is.read(this.data, 0, this.dataLength);
                is.close();
            }
        } catch (Exception e) {
        }

        // length of the IHDR chunk
        for (int i = 0; i < 4; i++) {
            // Trace for IHDR length bytes 0,0,0,13: the shifts leave only the last byte, giving
            // 13.
            chunkLen = (chunkLen += this.data[8 + i] & 255) << 24 - (i << 3);
        }

        // Skips 8 signature bytes, the 4 length and 4 type bytes, the IHDR data and its 4 CRC
        // bytes; with length 13 the next chunk's length field is at 33.
        int paletteOffset = 16 + chunkLen + 4;

        // length of the PLTE chunk
        for (int i = 0; i < 4; i++) {
            paletteLength = (paletteLength += this.data[paletteOffset + i] & 255) << 24 - (i << 3);
        }

        // A 48-byte palette gives 16 entries.
        this.entryCount = paletteLength / 3;
        this.pngBytes = new byte[4 + paletteLength];

        this.entries = new ColorEntry[this.entryCount];
        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i] = new ColorEntry();
        }

        // Palette bytes start after that chunk's length and type, at 41 in the example, and are
        // read as unsigned triples.
        int pos = paletteOffset + 8;
        this.dataPos = pos;

        for (int i = 0; i < this.entryCount; i++) {
            this.entries[i].red = this.data[pos++] & 255;
            this.entries[i].green = this.data[pos++] & 255;
            this.entries[i].blue = this.data[pos++] & 255;
        }

        try {
            this.image = Image.createImage(this.data, 0, this.data.length);
        } catch (Exception ignored) {
        }

        this.width = this.image.getWidth();
    }

    /**
     * Only the first entry matching the old colour changes; returns its index, or -1 if none
     * matches. The Image is not rebuilt here, so createImage must follow to show the change.
     */
    public final int updateEntry(int oldR, int oldG, int oldB, int newR, int newG, int newB) {
        for (int i = 0; i < this.entryCount; i++) {
            if (this.entries[i].red == oldR && this.entries[i].green == oldG && this.entries[i].blue == oldB) {
                this.entries[i].set(newR, newG, newB);
                this.buildPng();
                return i;
            }
        }
        return -1;
    }

    /**
     * Computes the CRC-32 table value for one byte with eight shift-and-xor steps instead of a
     * lookup table.
     */
    private static int crcBit(int bit) {
        int crc = bit;
        for (int i = 0; i < 8; i++) {
            if ((crc & 1) == 1) {
                crc = -306674912 ^ crc >>> 1;
            } else {
                crc >>>= 1;
            }
        }
        return crc;
    }

    private int crcUpdate(int crc, byte[] data, int len) {
        int result = crc;
        for (int i = 0; i < len; i++) {
            // Masking with 255 drops the byte's sign extension before it selects the table value.
            result = crcBit((result ^ data[i]) & 255) ^ result >>> 8;
        }
        return result;
    }

    private int crc32(byte[] data, int len) {
        // Starts from all ones and inverts the result, as the PNG chunk CRC requires.
        return ~this.crcUpdate(-1, data, len);
    }
}
