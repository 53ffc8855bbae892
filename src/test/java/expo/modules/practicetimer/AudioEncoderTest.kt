/*
 * Tests AudioEncoder.toM4a on hand-built WAV files. An AAC encoder is registered with Robolectric
 * that copies its input to its output, so the output file's bytes read back as the 16-bit mono
 * samples the encoder was fed. The cases cover stereo mixing, each sample format, pad bytes after
 * odd-length chunks, trailing part frames, and the messages for files that are refused.
 */
package expo.modules.practicetimer

import android.media.MediaFormat
import expo.modules.kotlin.ModuleHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaCodec
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class AudioEncoderTest {
  /**
   * Each test gets a fresh folder.
   */
  @get:Rule val dir = TemporaryFolder()

  @Before
  fun deviceEncoder() {
    // Stands in for the device's AAC encoder: it passes the 16-bit mono input through.
    ShadowMediaCodec.addEncoder(
      MediaFormat.MIMETYPE_AUDIO_AAC,
      ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) },
    )
  }

  /** A WAV file: RIFF header, [before] (whole chunks), a fmt chunk, then the data chunk. */
  private fun wav(format: Int, channels: Int, bits: Int, data: ByteArray, before: ByteArray = ByteArray(0)): File {
    // The extensible fmt body is 40 bytes (48 with its chunk header) against 16 (24) for a plain
    // one.
    val extensible = format == 0xFFFE
    // For example, stereo 16-bit gives a byte rate of 44,100 × 2 × 16 / 8 = 176,400 and a block
    // align of 4.
    val fmt = ByteBuffer.allocate(if (extensible) 48 else 24).order(ByteOrder.LITTLE_ENDIAN)
      .put("fmt ".toByteArray()).putInt(if (extensible) 40 else 16)
      .putShort(format.toShort()).putShort(channels.toShort()).putInt(44100)
      .putInt(44100 * channels * bits / 8).putShort((channels * bits / 8).toShort()).putShort(bits.toShort())
    // WAVE_FORMAT_EXTENSIBLE: cbSize, valid bits, channel mask, then the subformat (IEEE float).
    if (extensible) fmt.putShort(22).putShort(bits.toShort()).putInt(3).putShort(3).put(ByteArray(14))
    val file = dir.newFile()
    // The RIFF size field holds the four bytes of "...." rather than the file length. Chunks in
    // `before` sit between WAVE and fmt, so the reader must skip them to find fmt.
    file.writeBytes("RIFF....WAVE".toByteArray() + before + fmt.array() + "data".toByteArray() + le(data.size) + data)
    return file
  }

  /**
   * For example, le(3) gives the bytes 03 00 00 00.
   */
  private fun le(vararg ints: Int) = ByteBuffer.allocate(4 * ints.size).order(ByteOrder.LITTLE_ENDIAN).apply { ints.forEach { putInt(it) } }.array()

  private fun shorts(vararg values: Int) = ByteBuffer.allocate(2 * values.size).order(ByteOrder.LITTLE_ENDIAN).apply { values.forEach { putShort(it.toShort()) } }.array()

  private fun floats(vararg values: Float) = ByteBuffer.allocate(4 * values.size).order(ByteOrder.LITTLE_ENDIAN).apply { values.forEach { putFloat(it) } }.array()

  /** The mono 16-bit samples the encoder was fed, as written to [file]. */
  private fun samples(file: File): List<Int> {
    val b = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
    // An odd trailing byte is ignored.
    return List(b.remaining() / 2) { b.getShort().toInt() }
  }

  private fun encode(input: File): List<Int> {
    // Each encode writes to the same path, replacing the previous output.
    val out = File(dir.root, "out.m4a")
    AudioEncoder.toM4a(input.path, out.path)
    return samples(out)
  }

  @Test
  fun toM4aMixesStereoDownToMono() {
    val input = wav(1, 2, 16, shorts(16384, 32767, 16384, 32767))
    val out = File(dir.root, "take.m4a").apply { writeBytes(ByteArray(100)) }

    ModuleHost(RuntimeEnvironment.getApplication(), PracticeTimerModule()).call("toM4a", "file://${input.path}", "file://${out.path}")
    // 0.5 and 32767/32768 average to 0.74998, scaled to 24574; the old file's bytes are gone.
    assertEquals(listOf(24574, 24574), samples(out))
  }

  @Test
  fun eachSampleFormatIsDecoded() {
    // 24-bit: 0x400000 is 0.5. 32-bit integer: 0xC0000000 is -0.5.
    assertEquals(listOf(16383), encode(wav(1, 1, 24, byteArrayOf(0, 0, 0x40))))
    // -0.5 × 32767 = -16383.5, written as -16383: the fraction is cut toward zero, not floored.
    assertEquals(listOf(-16383), encode(wav(1, 1, 32, le(0xC0000000.toInt()))))
    // Float, plain and as the subformat of WAVE_FORMAT_EXTENSIBLE: 0.5 and 1.0 average 0.75.
    assertEquals(listOf(24575), encode(wav(3, 2, 32, floats(0.5f, 1.0f))))
    assertEquals(listOf(24575), encode(wav(0xFFFE, 2, 32, floats(0.5f, 1.0f))))
  }

  @Test
  fun oddChunksArePaddedAndPartFramesDropped() {
    // A 3-byte LIST chunk is followed by one pad byte; the last 3 bytes are short of a frame.
    // Each 16-bit sample is read as x/32768 and written back times 32767, so 1000 gives 999.
    val list = "LIST".toByteArray() + le(3) + byteArrayOf(1, 2, 3, 0)
    // The data chunk declares 11 bytes: two 4-byte stereo frames are mixed to (1000+1000)/2 and
    // (-1000-1000)/2, and the 3 bytes left over are dropped.
    assertEquals(listOf(999, -999), encode(wav(1, 2, 16, shorts(1000, 1000, -1000, -1000) + byteArrayOf(9, 9, 9), list)))
  }

  @Test
  fun unreadableFilesAreRefused() {
    // A 5,000-byte JUNK chunk sits ahead of fmt, and the data chunk is empty; the file is refused
    // with the unreadable-format message.
    val noData = wav(1, 1, 16, ByteArray(0), "JUNK".toByteArray() + le(5000) + ByteArray(5000))
    assertEquals("WAV 형식을 읽지 못했어요.", assertThrows(IllegalArgumentException::class.java) { encode(noData) }.message)
    // An 8-bit file is refused with its own message naming the bit depth.
    val eightBit = wav(1, 1, 8, ByteArray(4))
    assertEquals("지원하지 않는 녹음 형식이에요(8비트).", assertThrows(IllegalArgumentException::class.java) { encode(eightBit) }.message)
  }
}
