/*
 * Packs and unpacks integers and 8.8 fixed-point numbers in byte arrays, reading bytes as unsigned
 * except the integer byte of a fixed-point value. In getLong, putLong and formatQ8, isLittle set
 * to true means the first byte is the most significant, and false means it is the least
 * significant. The methods keep no state.
 */
package com.beldero.hear.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BitUtil
{
    private BitUtil()
    {}

    /**
     * Reads count bytes from start into a long: {0x12, 0x34} gives 0x1234 with isLittle true and
     * 0x3412 with false. Returns Long.MIN_VALUE for a null or too-short buffer, which callers must
     * treat as an error marker.
     */
    public static long getLong(byte[] buffer, int start, int count,
        boolean isLittle)
    {
        if (null == buffer)
        {
            return Long.MIN_VALUE;
        }

        if (buffer.length < start + count)
        {
            return Long.MIN_VALUE;
        }

        long value = 0L;
        if (isLittle)
        {
            int offset = start;
            int bit = count - 1;
            while (bit > -1)
            {
                value |= ((long) (buffer[offset] & 0x00FF)) << (bit * 8);

                bit--;
                offset++;
            }
        }
        else
        {
            for (int bit = 0; bit < count; bit++)
            {
                value |= ((long) (buffer[start + bit] & 0x00FF)) << (bit * 8);
            }
        }

        return value;
    }

    /**
     * Inverse of getLong with the same byte order; writes nothing when the buffer is null or too
     * short.
     */
    public static void putLong(byte[] buffer, int start, int count,
        boolean isLittle, long data)
    {
        if (null == buffer)
        {
            return;
        }

        if (buffer.length < start + count)
        {
            return;
        }

        if (isLittle)
        {
            int offset = start;
            int bit = count - 1;
            while (bit > -1)
            {
                buffer[offset] = (byte) ((data >> (bit * 8)) & 0x00FF);

                bit--;
                offset++;
            }
        }
        else
        {
            for (int bit = 0; bit < count; bit++)
            {
                buffer[start + bit] = (byte) ((data >> (bit * 8)) & 0x00FF);
            }
        }
    }

    /**
     * Decodes a signed 8.8 fixed-point value: the integer byte is signed, and the fraction byte is
     * unsigned and divided by 256. Integer byte 0x01 with fraction byte 0x80 gives 1.5. With
     * isLittle true the integer byte comes first.
     */
    public static double formatQ8(byte[] buffer, int start, boolean isLittle)
    {
        if (start < 0)
        {
            return 0.0;
        }

        if (null == buffer)
        {
            return 0.0;
        }

        if (buffer.length < start + 2)
        {
            return 0.0;
        }

        int high = 0;
        int low = 0;

        if (isLittle)
        {
            high = buffer[start];
            low = buffer[start + 1] & 0xFF;
        }
        else
        {
            high = buffer[start + 1];
            low = buffer[start] & 0xFF;
        }

        return high + low / 256.0;
    }

    public static byte getLow(int value)
    {
        return (byte) (value & 0xFF);
    }

    /**
     * Encodes value as 8.8 fixed point after truncating to three decimals: 1.5 gives 1 << 8 | 0.5
     * * 256 = 384.
     */
    public static int formatQ8(double value)
    {
        final BigDecimal decimal = new BigDecimal(value + "").setScale(3, RoundingMode.DOWN);

        final int integer = decimal.intValue();
        return (integer << 8 | decimal.subtract(new BigDecimal(integer)).multiply(new BigDecimal(256)).intValue());
    }

    public static byte getHigh(int value)
    {
        return (byte) ((value >> 8) & 0xFF);
    }

    public static byte getByte(int value)
    {
        return (byte) (value & 0xFF);
    }

    /**
     * Joins two bytes as unsigned into the range 0 to 65535, the inverse of getHigh and getLow.
     */
    public static int getInt(byte high, byte low)
    {
        return (high & 0xFF) << 8 | (low & 0xFF);
    }

    public static int getInt(byte data)
    {
        return data & 0xFF;
    }
}
