package com.calvotor.hlsdk.utilities;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class Crc
{
    public static class Value
    {
        private final long mCrc;

        private Value(long crc)
        {
            mCrc = crc;
        }

        /**
         * The CRC-32 as a non-negative number, 0 to 4294967295.
         */
        public long Crc()
        {
            return mCrc;
        }
    }

    /**
     * CRC-32 of the UTF-8 bytes of the text. Null counts as empty text and gives 0.
     */
    public static Value generate(String data)
    {
        CRC32 crc = new CRC32();

        if (data != null)
        {
            crc.update(data.getBytes(StandardCharsets.UTF_8));
        }

        return new Value(crc.getValue());
    }
}
