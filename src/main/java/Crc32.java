/**
 * Holds the CRC-32 lookup table, which BitmapFont fills the first time it recolours a PNG palette.
 */
final class Crc32 {

    static int[] table;
}
