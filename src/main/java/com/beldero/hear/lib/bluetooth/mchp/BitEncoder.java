/*
 * Packs fixed-width samples into consecutive big-endian 16-bit words, starting at a bit offset
 * inside the first word, and unpacks them again. The constructor sets the width, the sample count
 * and the default offset that the one-argument encode and decode use.
 */
package com.beldero.hear.lib.bluetooth.mchp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

// 位元編解碼
class BitEncoder
{
   private int _bitsPerPoint; // 一個取樣資料需要幾個位元
   private int _wordCount; // 會有幾個取樣資料
   private int _wordIndex, _bitIndex; // 預設封包偏移位置跟位元位置

   BitEncoder(int index, int mask, int bits, int count)
   {
      _wordIndex = index;
      _bitIndex = mask;
      _bitsPerPoint = bits;
      _wordCount = count;
   }
   
   // 輸入一串16位元的資料，回傳的結果就是BLE Packet的原始資料
   byte[] encode(short[] src, int bitIndex)
   {
      // 打包後的資料長度
      int length = (_bitsPerPoint * src.length + bitIndex + 15) / 16 * 2; // 要給出16位元的倍數，所以補足不足16位元的部份，最後再乘以2變成位元組長度
      // With 10-bit samples, 3 samples and offset 0, the length is (30+15)/16*2 = 4 bytes.
      ByteBuffer bb = ByteBuffer.allocate(length);
      bb.order(ByteOrder.BIG_ENDIAN);
      ShortBuffer sb = bb.asShortBuffer();
      
      int val = 0; // 打包結果
      
      for(int i = 0; i < src.length; i++)
      {
         // 打包一筆資料
         val |= (src[i] << bitIndex);
         bitIndex += _bitsPerPoint;
         
         // 單位已超出一個字元，就先儲存
         if(bitIndex >= 16)
         {
            // With 10-bit samples, the second sample brings bitIndex to 20. The low 16 bits are
            // written, and the 4 leftover bits move down to start the next word.
            sb.put((short)(val & 0xFFFF));
            val = (val >>> 16) & 0xFFFF;
            bitIndex = bitIndex - 16;
         }
      }
      
      // 最後打包的資料不滿一個單位，仍要儲存
      if(bitIndex > 0) sb.put((short)(val & 0xFFFF));
      
      return bb.array();
   }
   
   // 輸入一串16位元的資料，回傳的結果就是BLE Packet的原始資料
   byte[] encode(short[] dis)
   {
      return encode(dis, _bitIndex);
   }
   
   short[] decode(byte[] src, int bitIndex)
   {
      // 最少輸入資料所需要的總長度
      int tableLength = (int)(_wordCount * _bitsPerPoint);
      
      // Only the sample bits are checked against the input size; the starting offset is not part
      // of this check.
      if(src.length * 8 < tableLength)
      {
         throw new IllegalArgumentException("輸入資料不足");
      }

      // 轉換一組BLE Packet
      ByteBuffer bb = ByteBuffer.wrap(src);
      bb.order(ByteOrder.BIG_ENDIAN);
      ShortBuffer sb = bb.asShortBuffer();
      
      // 已取出位元數
      int accumulate = 0;
      
      // 解出的資料結果
      short[] result = new short[_wordCount];
      
      // 取得第一個字元並從編碼位移後的資料開始編碼
      int temp = sb.get() & 0xFFFF;
      // Drops the offset bits; accumulate counts how many valid bits temp holds right now.
      temp = (temp >>> bitIndex) & 0xFFFF;
      accumulate = 16 - bitIndex;
      
      // 根據每一筆取樣資料的位元數量產生遮罩
      short mask = (short)((1 << _bitsPerPoint) - 1);

      for(int i = 0; i < _wordCount; i++)
      {
         // 因為取出的位元已經不夠編碼，所以要繼續再取值
         if(accumulate < _bitsPerPoint)
         {
            // The next word goes above the bits still waiting in temp, so samples that span two
            // words come out in order.
            temp = ((sb.get() & 0xFFFF) << accumulate) | temp;
            accumulate += 16;
         }
         
         // 取得一筆，並右移
         result[i] = (short)((temp) & mask);
         temp = temp >>> (_bitsPerPoint);
         accumulate = accumulate - _bitsPerPoint;
      }

      return result;
   }
   
   short[] decode(byte[] src)
   {
      return decode(src, _bitIndex);
   }
}
