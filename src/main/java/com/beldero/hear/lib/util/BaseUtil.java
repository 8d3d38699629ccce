/*
 * Static helpers for an Android audio app: decimal rounding, copying, reading and closing streams,
 * hex conversion of bytes, a 44-byte PCM WAV header writer, JSON and Bundle lookups, copies of
 * command Bundles chosen by an integer id, audio focus requests, and AudioRecord and AudioTrack
 * construction. The methods are independent of each other and keep no state beyond the public
 * constants. Most of them answer null, false or a caller-supplied default on null or empty input
 * and on caught exceptions. Those exceptions are printed rather than rethrown, so callers must
 * check results instead of catching. Streams passed into copy and read stay open, as does a
 * descriptor returned by getAsset, until the caller closes them.
 */
package com.beldero.hear.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import com.beldero.hear.lib.audio.IBand;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Final with a private constructor, so it is never instantiated or subclassed; every member is
 * static.
 */
public final class BaseUtil
{

    /**
     * The gain bounds are symmetric around zero; no method in this class clamps to them, so
     * callers enforce the range.
     */
    public static final double MAX_GAIN = 12;

    public static final double MIN_GAIN = -12;

    /**
     * Default list of five ascending frequency values. As a public array, its elements can be
     * changed by any caller, and the change is seen by every reader.
     */
    public static final int[] DEFAULT_FREQ_LIST = { 64, 250, 1000, 4000, 12000 };

    public static final double DEFAULT_Q = 0.7;

    private BaseUtil()
    {}

    /**
     * Builds the BigDecimal from the double's decimal string rather than its exact binary value,
     * so 2.675 with bit 2 becomes 2.68 instead of the 2.67 that new BigDecimal(2.675) would give.
     * NaN and both infinities, which BigDecimal cannot represent, are mapped to 0 first.
     */
    private static BigDecimal roundHalfUp_Decimal(double value, int bit)
    {
        if (Double.isNaN(value))
        {
            value = 0;
        }
        else if (Double.NEGATIVE_INFINITY == value)
        {
            value = 0;
        }
        else if (Double.POSITIVE_INFINITY == value)
        {
            value = 0;
        }

        // ROUND_HALF_UP rounds ties away from zero: 2.5 gives 3 and -2.5 gives -3.
        return new BigDecimal(value + "").setScale(bit,
            BigDecimal.ROUND_HALF_UP);
    }

    // 四舍五入保留 bit 位小数
    public static double roundHalfUp(double number, int bit)
    {
        return roundHalfUp_Decimal(number, bit).doubleValue();
    }

    // 四舍五入
    public static int roundHalfUp(double number)
    {
        // Scale 0 has already removed the fraction, so intValue only converts the whole number.
        return roundHalfUp_Decimal(number, 0).intValue();
    }

    /**
     * Pumps inputStream into outputStream in 512-byte chunks until end of stream, then flushes;
     * neither stream is closed here. Returns true only after a full copy and flush; on an
     * IOException part of the data may already have been written, and false is returned.
     */
    public static boolean copy(InputStream inputStream, OutputStream outputStream)
    {
        if (null == inputStream)
        {
            return false;
        }
        if (null == outputStream)
        {
            return false;
        }


        boolean isOk = false;

        final byte[] buffer = new byte[512];
        try
        {
            while (true)
            {
                final int result = inputStream.read(buffer, 0, buffer.length);

                // A zero-length read is not end of stream, so the loop retries instead of
                // stopping.
                if (0 == result)
                {
                    continue;
                }

                if (result < 0)
                {
                    break;
                }

                outputStream.write(buffer, 0, result);
            }

            outputStream.flush();
            isOk = true;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        return isOk;
    }

    /**
     * Decodes the whole stream as text in the named charset. readLine strips line terminators and
     * they are not re-added, so "a\nb" comes back as "ab". An unknown charset name raises
     * UnsupportedEncodingException, which is an IOException, and yields null like any other read
     * failure. The reader wrapping the stream is not closed.
     */
    public static String read(InputStream inputStream, String encoding)
    {
        if (null == inputStream)
        {
            return null;
        }

        if (TextUtils.isEmpty(encoding))
        {
            return null;
        }


        final StringBuilder builder = new StringBuilder();

        boolean isOk = false;

        try
        {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, encoding));
            String line = null;
            while (null != (line = reader.readLine()))
            {
                builder.append(line);
            }

            isOk = true;
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        // Partial text is discarded on failure, so null is the only error signal.
        final String result = true == isOk ? builder.toString() : null;
        builder.delete(0, builder.length());
        return result;
    }


    /**
     * Returns true only if close completed; any Exception, not just IOException, is caught and
     * reported as false.
     */
    public static boolean close(Closeable closeable)
    {
        if (null == closeable)
        {
            return false;
        }


        boolean isOk = false;

        try
        {
            closeable.close();
            isOk = true;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }

        return isOk;
    }



    /**
     * True for every storage state except removed, so mounted read-only, unmounted or checking
     * states all count as present.
     */
    public static boolean hasSD()
    {
        String state = Environment.getExternalStorageState();
        return !Environment.MEDIA_REMOVED.equals(state);
    }

    public static SharedPreferences getPrefer(Context context, String name)
    {
        if (null == context)
        {
            return null;
        }
        if (TextUtils.isEmpty(name))
        {
            return null;
        }

        // MODE_PRIVATE keeps the preference file readable only by this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Parses pairs of hex digits after removing spaces, so "0A FF" gives {0x0A, (byte) 0xFF}, and
     * 0xFF is stored as -1. A trailing unpaired digit is dropped because the length is halved with
     * integer division: "ABC" gives one byte. A non-hex character makes Integer.parseInt throw
     * NumberFormatException, which is not caught.
     */
    public static byte[] hexToBytes(String hex)
    {
        if (TextUtils.isEmpty(hex))
        {
            return null;
        }

        hex = hex.replace(" ", "");
        // This second check is needed because a string of only spaces becomes empty after
        // stripping.
        if (TextUtils.isEmpty(hex))
        {
            return null;
        }

        byte[] array = new byte[hex.length() / 2];
        for (int index = 0; index < array.length; index++)
        {
            final String subString = hex.substring(index * 2, (index * 2) + 2);
            final int number = Integer.parseInt(subString, 16);
            array[index] = (byte) number;
        }

        return array;
    }


    /**
     * Produces two uppercase digits per byte. The shift sign-extends negative bytes, and the 0x0F
     * mask discards those extra bits, so (byte) -1 gives "FF".
     */
    public static String toHex(byte aByte)
    {
        String hex = "";
        hex += "0123456789ABCDEF".charAt(((aByte) >> 4) & 0x0F);
        hex += "0123456789ABCDEF".charAt((aByte) & 0x0F);
        return hex;
    }


    public static String bytesToHex(byte[] array)
    {
        return bytesToHex(array, (String) null);
    }

    public static String bytesToHex(byte[] array, int startIndex, int length)
    {
        return bytesToHex(array, startIndex, length, null);
    }

    public static String bytesToHex(byte[] array, String split)
    {
        return null == array ? null : bytesToHex(array, 0, array.length, split);
    }

    /**
     * Hex of array[start, start + length), with divider appended after every byte. Returns null
     * for a null array, a negative start or length, or a range past the end; length 0 gives an
     * empty string. With divider " ", {0x0A, 0x0B} builds "0A 0B ", and trim removes the final
     * space.
     */
    public static String bytesToHex(byte[] array, int start, int length, String divider)
    {
        if (null == array)
        {
            return null;
        }

        if (start < 0)
        {
            return null;
        }

        if (length < 0)
        {
            return null;
        }

        final int end = start + length;
        if (end > array.length)
        {
            return null;
        }



        final StringBuilder builder = new StringBuilder();

        if (TextUtils.isEmpty(divider))
        {
            for (int i = start; i < end; i++)
            {
                final byte item = array[i];
                builder.append(toHex(item));
            }
        }
        else
        {
            for (int i = start; i < end; i++)
            {
                final byte item = array[i];
                builder.append(toHex(item)).append(divider);
            }
        }

        return builder.toString().trim();
    }

    // 已知的指令 ID
    public static boolean isAid(int aid)
    {
        // Membership test over a fixed set: -1, -23 through -36, 1, and 31 through 52. The ids
        // that copy(int, Bundle) handles specially (-1, -29, -32 and -33) are all in it.
        return -1 == aid
            || -23 == aid
            || -24 == aid
            || -25 == aid
            || -26 == aid
            || -27 == aid
            || -28 == aid
            || -29 == aid
            || -30 == aid
            || -31 == aid
            || -32 == aid
            || -33 == aid
            || -34 == aid
            || -35 == aid
            || -36 == aid
            || 1 == aid
            || 31 == aid
            || 32 == aid
            || 33 == aid
            || 34 == aid
            || 35 == aid
            || 36 == aid
            || 37 == aid
            || 38 == aid
            || 39 == aid
            || 40 == aid
            || 41 == aid
            || 42 == aid
            || 43 == aid
            || 44 == aid
            || 45 == aid
            || 46 == aid
            || 47 == aid
            || 48 == aid
            || 49 == aid
            || 50 == aid
            || 51 == aid
            || 52 == aid;
    }

    /**
     * Number of hex characters for length bytes, at two per byte, as toHex produces.
     */
    public static int hexLength(int length)
    {
        return length * 2;
    }

    /**
     * Writes the 44-byte canonical RIFF/WAVE header for uncompressed PCM into the first 44 entries
     * of headerBytes, which must hold at least that many. Multi-byte fields are little-endian.
     * bufferSize is the size in bytes of the PCM data that follows the header. Any audioFormat
     * other than ENCODING_PCM_16BIT is written as 8-bit.
     */
    public static void setWavHeader(byte[] headerBytes, int sampleRate, int channelCount, int audioFormat, int bufferSize)
    {
        int bitsPerSample = 8; // PCM_8BIT
        if (audioFormat == AudioFormat.ENCODING_PCM_16BIT)
        {
            bitsPerSample = 16;
        }

        int wavDataSize = bufferSize;
        // The RIFF size field counts everything after its own 8 bytes: the 36 remaining header
        // bytes plus the data, so 32000 data bytes give 32036.
        int wavHeaderSize = wavDataSize + 36;

        // For example, 16-bit mono audio at 16000 Hz gives 16 * 16000 * 1 / 8 = 32000.
        int byteRate = bitsPerSample * sampleRate * channelCount / 8;

        headerBytes[0] = 'R';  // RIFF/WAVE header
        headerBytes[1] = 'I';
        headerBytes[2] = 'F';
        headerBytes[3] = 'F';
        headerBytes[4] = (byte) (wavHeaderSize & 0xFF);
        headerBytes[5] = (byte) ((wavHeaderSize >> 8) & 0xFF);
        headerBytes[6] = (byte) ((wavHeaderSize >> 16) & 0xFF);
        headerBytes[7] = (byte) ((wavHeaderSize >> 24) & 0xFF);
        headerBytes[8] = 'W';
        headerBytes[9] = 'A';
        headerBytes[10] = 'V';
        headerBytes[11] = 'E';
        headerBytes[12] = 'f';  // 'fmt ' chunk
        headerBytes[13] = 'm';
        headerBytes[14] = 't';
        headerBytes[15] = ' ';
        headerBytes[16] = 16;  // 4 bytes: size of 'fmt ' chunk
        headerBytes[17] = 0;
        headerBytes[18] = 0;
        headerBytes[19] = 0;
        headerBytes[20] = 1;  // format = 1
        headerBytes[21] = 0;
        // Channel count and bits per sample fill only the low byte of their 2-byte fields; the
        // high byte is fixed at 0.
        headerBytes[22] = (byte) channelCount;
        headerBytes[23] = 0;
        headerBytes[24] = (byte) (sampleRate & 0xFF);
        headerBytes[25] = (byte) ((sampleRate >> 8) & 0xFF);
        headerBytes[26] = (byte) ((sampleRate >> 16) & 0xFF);
        headerBytes[27] = (byte) ((sampleRate >> 24) & 0xFF);
        headerBytes[28] = (byte) (byteRate & 0xFF);
        headerBytes[29] = (byte) ((byteRate >> 8) & 0xFF);
        headerBytes[30] = (byte) ((byteRate >> 16) & 0xFF);
        headerBytes[31] = (byte) ((byteRate >> 24) & 0xFF);
        // Bytes per sample frame: stereo 16-bit gives 2 * 16 / 8 = 4.
        headerBytes[32] = (byte) (channelCount * bitsPerSample / 8);  // block align
        headerBytes[33] = 0;
        headerBytes[34] = (byte) bitsPerSample;  // bits per sample
        headerBytes[35] = 0;
        headerBytes[36] = 'd';
        headerBytes[37] = 'a';
        headerBytes[38] = 't';
        headerBytes[39] = 'a';
        // This data size must equal the number of PCM bytes actually stored after the header for
        // players to read the file correctly.
        headerBytes[40] = (byte) (wavDataSize & 0xFF);
        headerBytes[41] = (byte) ((wavDataSize >> 8) & 0xFF);
        headerBytes[42] = (byte) ((wavDataSize >> 16) & 0xFF);
        headerBytes[43] = (byte) ((wavDataSize >> 24) & 0xFF);
    }

    /**
     * Returns a random UUID in the usual 36-character hyphenated form. A non-empty prefix is
     * joined with no separator, so "rec_" gives "rec_" followed directly by the UUID.
     */
    public static String newUUID(String prefix)
    {
        final UUID uuid = UUID.randomUUID();
        String item = uuid.toString();

        if (TextUtils.isEmpty(prefix))
        {
            return item;
        }
        else
        {
            return prefix + item;
        }
    }

    /**
     * True only when an active network exists and reports itself connected. A null context, a
     * missing service or no active network all give false.
     */
    public static boolean hasNet(Context context)
    {
        if (null == context)
        {
            return false;
        }

        final ConnectivityManager cm = (ConnectivityManager) context
            .getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (null == cm)
        {
            return false;
        }

        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (null == info)
        {
            return false;
        }

        return info.isConnected() ? true : false;
    }


    /**
     * Parses the trimmed text as a JSON array. Null, blank or malformed input returns null, and
     * the parse error is only printed.
     */
    public static JSONArray newJsonArray(String source)
    {
        if (null == source)
        {
            return null;
        }

        final String sourceNew = source.trim();
        if (TextUtils.isEmpty(sourceNew))
        {
            return null;
        }

        JSONArray array = null;
        try
        {
            array = new JSONArray(sourceNew);
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }

        return array;
    }



    /**
     * Unchecked cast: because of erasure nothing is checked here, so a wrong type surfaces as a
     * ClassCastException where the caller uses the result. defs is returned only when item is
     * null, not when the type differs.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object item, T defs)
    {
        if (null == item)
        {
            return defs;
        }

        return (T) item;
    }

    // 按 id 逐级向下查找子 View
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int... ids)
    {
        if (null == view)
        {
            return null;
        }

        if (null == ids)
        {
            return null;
        }

        if (0 == ids.length)
        {
            return null;
        }

        // Each id is searched inside the result of the previous one, so ids form a path. The first
        // miss ends the walk, and the method returns null.
        for (final int id : ids)
        {
            view = view.findViewById(id);
            if (null == view)
            {
                break;
            }
        }

        return (T) cast(view, null);
    }


    /**
     * Returns defs for an empty key, a null bundle, an absent key or a null value. Otherwise it
     * returns the stored value through cast, so a value of another type is not detected here.
     */
    public static <T> T get(Bundle bundle, String key, T defs)
    {
        if (TextUtils.isEmpty(key))
        {
            return defs;
        }

        if (null == bundle)
        {
            return defs;
        }

        if (!bundle.containsKey(key))
        {
            return defs;
        }


        Object item = bundle.get(key);
        if (null == item)
        {
            return defs;
        }

        return cast(item, defs);
    }

    /**
     * Opens an asset as a file descriptor. Returns null if the name is empty, openFd fails, or the
     * descriptor is null, invalid or zero-length. openFd works only for assets stored uncompressed
     * in the package; for a compressed asset it throws, and null results. A returned descriptor is
     * open, and the caller must close it.
     */
    public static AssetFileDescriptor getAsset(Context context, String fileName)
    {
        if (null == context)
        {
            return null;
        }


        if (TextUtils.isEmpty(fileName))
        {
            return null;
        }

        AssetFileDescriptor afd = null;

        try
        {
            afd = context.getAssets().openFd(fileName);

            // Each rejection closes the descriptor before returning, so the opened file is not
            // left open.
            if (null == afd.getFileDescriptor())
            {
                closeAsset(afd);
                return null;
            }

            if (!afd.getFileDescriptor().valid())
            {
                closeAsset(afd);
                return null;
            }

            if (afd.getLength() < 1)
            {
                closeAsset(afd);
                return null;
            }
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }

        // afd is still null here when openFd threw.
        return afd;
    }

    /**
     * Close failures are only printed, because the caller is already discarding the descriptor.
     */
    private static void closeAsset(AssetFileDescriptor afd)
    {
        try
        {
            afd.close();
        }
        catch (final IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * new Bundle(bundle) copies the mappings but not the values, so lists and arrays would still
     * be shared with the source. For the aid values handled below, the listed keys are replaced in
     * the copy by fresh lists or arrays, so changing them does not touch the original. Any other
     * aid returns the shallow copy as is.
     */
    public static Bundle copy(int aid, Bundle bundle)
    {
        if (null == bundle)
        {
            return null;
        }

        final Bundle copy = new Bundle(bundle);
        if (-1 == aid)
        {
            // Bands are duplicated with IBand.copy and null entries are dropped, so the copied
            // list may be shorter than the source.
            final ArrayList<IBand> bands = bundle.getParcelableArrayList("data");
            if (null == bands)
            {
                return copy;
            }

            final ArrayList<IBand> array = new ArrayList<IBand>();
            for (final IBand band : bands)
            {
                if (null == band)
                {
                    continue;
                }

                array.add(band.copy());
            }

            copy.putParcelableArrayList("data", array);
        }
        else if (-33 == aid)
                 {
            // Both band lists are handled independently; a key with no list is skipped.
            final String[] array = { "eqLeft", "eqRight" };
            for (final String key : array)
            {
                final ArrayList<IBand> bands = bundle.getParcelableArrayList(key);

                if (null == bands)
                {
                    continue;
                }

                final ArrayList<IBand> newBands = new ArrayList<IBand>();
                for (final IBand band : bands)
                {
                    if (null == band)
                    {
                        continue;
                    }

                    newBands.add(band.copy());
                }

                copy.putParcelableArrayList(key, newBands);
            }
        }
        else if (-32 == aid)
                 {
            final ArrayList<Bundle> bundles = bundle.getParcelableArrayList("mode");
            if (null == bundles)
            {
                return copy;
            }

            // Each mode Bundle is copied one level deep with the same shallow constructor, so
            // values nested inside it stay shared.
            final ArrayList<Bundle> array = new ArrayList<Bundle>();
            for (final Bundle tmp : bundles)
            {
                if (null == tmp)
                {
                    continue;
                }

                array.add(new Bundle(tmp));
            }

            copy.putParcelableArrayList("mode", array);
        }
        else if (-29 == aid)
                 {
            final String[] keys = { "lowCutOnLevel", "lowCutOffLevel" };

            for (final String key : keys)
            {
                final int[] levels = bundle.getIntArray(key);

                if (null == levels)
                {
                    continue;
                }

                // Arrays.copyOf with the full length gives an independent array holding the same
                // levels.
                copy.putIntArray(key, Arrays.copyOf(levels, levels.length));
            }

            return copy;
        }

        return copy;
    }


    /**
     * Uses the platform's built-in email pattern; null or empty text returns false.
     */
    public static boolean isMail(String email)
    {
        if (TextUtils.isEmpty(email))
        {
            return false;
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static JSONObject newJsonObject(String source)
    {
        // The emptiness test runs before trimming, so whitespace-only text reaches the parser,
        // fails and also returns null.
        if (TextUtils.isEmpty(source))
        {
            return null;
        }

        JSONObject object = null;
        try
        {
            object = new JSONObject(source.trim());
        }
        catch (final JSONException e)
        {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Requests focus through the stream-type overload and returns true only for
     * AUDIOFOCUS_REQUEST_GRANTED. A null manager or listener returns false without asking.
     */
    public static boolean requestAudioFocus(AudioManager audioManager,
        AudioManager.OnAudioFocusChangeListener listener,
        int streamType, int durationHint)
    {
        if (null == audioManager)
        {
            return false;
        }

        if (null == listener)
        {
            return false;
        }


        final int result = audioManager.requestAudioFocus(listener, streamType,
            durationHint);

        final boolean isOk = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result ? true
            : false;
        Log.d("BaseUtil", "requestAudioFocus: result=" + isOk);

        return isOk;
    }

    public static boolean abandonAudioFocus(AudioManager audioManager,
        AudioManager.OnAudioFocusChangeListener listener)
    {
        if (null == audioManager)
        {
            return false;
        }

        if (null == listener)
        {
            return false;
        }

        final int result = audioManager.abandonAudioFocus(listener);


        // abandonAudioFocus reports success with the same AUDIOFOCUS_REQUEST_GRANTED constant,
        // which is why the same comparison is used.
        final boolean isOk = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result ? true
            : false;
        Log.d("BaseUtil", "abandonAudioFocus: result=" + isOk);

        return isOk;
    }

    public static AudioRecord buildRecord(int sampleRate,
        int channelConfig, int audioFormat)
    {
        // This overload records from the microphone source.
        return buildRecord(MediaRecorder.AudioSource.MIC, sampleRate,
            channelConfig, audioFormat);
    }

    public static AudioRecord buildRecord(int audioSource, int sampleRate,
        int channelConfig, int audioFormat)
    {
        // The buffer is the platform minimum for these parameters, the smallest size the
        // constructor accepts.
        final int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
            channelConfig, audioFormat);
        return new AudioRecord(audioSource, sampleRate, channelConfig,
            audioFormat, bufferSize);
    }

    /**
     * Builds a streaming-mode AudioTrack with the platform minimum buffer, and uses channelConfig
     * as an output channel mask. Below Lollipop it uses the stream-type constructor with
     * STREAM_MUSIC instead.
     */
    public static AudioTrack buildTrack(int sampleRate,
        int channelConfig, int audioFormat)
    {
        final int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
            channelConfig, audioFormat);

        final int mode = AudioTrack.MODE_STREAM;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Media usage with the music content type matches the STREAM_MUSIC branch below.
            // AUDIO_SESSION_ID_GENERATE asks the platform for a new session id.
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

            final AudioFormat audioFormatItem = new AudioFormat.Builder()
                .setEncoding(audioFormat)
                .setChannelMask(channelConfig)
                .setSampleRate(sampleRate).build();


            return new AudioTrack(audioAttributes, audioFormatItem,
                bufferSize, mode, AudioManager.AUDIO_SESSION_ID_GENERATE);
        }
        else
        {
            return new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                audioFormat, bufferSize, mode);
        }
    }



    /**
     * Compresses bitmap into destination at quality 100 and returns the result of compress. 100 is
     * the highest quality, and lossless formats such as PNG ignore it.
     */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, File destination)
    {
        if (null == bitmap)
        {
            return false;
        }


        if (null == destination)
        {
            return false;
        }


        FileOutputStream outputStream = null;
        boolean isOk = false;
        try
        {
            outputStream = new FileOutputStream(destination);
            isOk = bitmap.compress(format, 100, outputStream);


            outputStream.flush();

            outputStream.close();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs even when opening or compressing throws. After the explicit close above,
            // closing a FileOutputStream again has no effect.
            close(outputStream);
        }

        return isOk;
    }



    /**
     * Returns item, or the default locale's language and country such as "en-US" when item is
     * empty. Underscores become hyphens, so "zh_CN" becomes "zh-CN".
     */
    public static String getLangCode(String item)
    {
        if (TextUtils.isEmpty(item))
        {
            final Locale locale = Locale.getDefault();

            item = locale.getLanguage() + "-" + locale.getCountry();
        }

        return item.replace("_", "-");
    }
}
