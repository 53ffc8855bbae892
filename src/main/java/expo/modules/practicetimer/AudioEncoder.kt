/*
 * Converts a WAV recording into a mono AAC-LC .m4a file. It scans the RIFF chunks in the first
 * 4096 bytes for the format and the start of the audio data. It then reads the PCM in blocks,
 * mixes every channel down to 16-bit mono and feeds each block to a MediaCodec encoder. In the
 * same loop it drains the encoder's output into a MediaMuxer, which is started once the encoder
 * reports its output format. The codec and the muxer are released when the loop ends, whether it
 * finishes or throws.
 */
package expo.modules.practicetimer

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object AudioEncoder {
    fun toM4a(src: String, dest: String) {
        RandomAccessFile(src.removePrefix("file://"), "r").use { f ->
            // WAV 헤더 파싱 (청크 순회)
            val headSize = minOf(4096L, f.length()).toInt()
            val head = ByteArray(headSize)
            f.readFully(head)
            val bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN)
            // Chunk scanning starts after the 12-byte RIFF/WAVE header, which is skipped without
            // being checked.
            var pos = 12
            // These defaults apply only when no fmt chunk comes before the data chunk.
            var rate = 44100
            var channels = 1
            var bits = 16
            var isFloat = false
            var dataOff = -1
            while (pos + 8 <= headSize) {
                val id = String(head, pos, 4, Charsets.US_ASCII)
                val size = bb.getInt(pos + 4)
                if (id == "fmt ") {
                    // The offsets are relative to the chunk start plus the 8-byte chunk header:
                    // the format code is at +8, channels at +10, sample rate at +12 and bits per
                    // sample at +22.
                    channels = bb.getShort(pos + 10).toInt()
                    rate = bb.getInt(pos + 12)
                    bits = bb.getShort(pos + 22).toInt()
                    var fmt = bb.getShort(pos + 8).toInt() and 0xFFFF
                    // 0xFFFE(WAVE_FORMAT_EXTENSIBLE)는 실제 포맷 코드가 서브포맷에 있다(부동소수점이면
                    // 하단 f32 파서를 타야 함) — 서브포맷의 첫 2바이트(24+8)를 푼다.
                    if (fmt == 0xFFFE && size >= 26) fmt = bb.getShort(pos + 32).toInt() and 0xFFFF
                    // Only code 3 (IEEE float) switches the sample decoder to 32-bit float. Every
                    // other code is read as signed integer PCM.
                    isFloat = fmt == 3
                }
                if (id == "data") { dataOff = pos + 8; break }
                pos += 8 + size + (size % 2) // RIFF 청크는 홀수 길이 뒤엔 패딩 바이트가 붙는다
            }
            require(dataOff >= 0) { "WAV 형식을 읽지 못했어요." }
            require(bits == 16 || bits == 24 || bits == 32) { "지원하지 않는 녹음 형식이에요(${bits}비트)." }
            // PCM 길이는 data 청크에 선언된 크기 대신 파일 끝까지를 프레임 단위로 잘라 계산한다.
            val bytesPerFrame = (bits / 8) * channels
            val dataEnd = dataOff + (f.length() - dataOff) / bytesPerFrame * bytesPerFrame
            f.seek(dataOff.toLong())

            val enc = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
            // The output is always one channel at the source's sample rate, encoded at 160 kbps.
            val fmtOut = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, 1)
            fmtOut.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            fmtOut.setInteger(MediaFormat.KEY_BIT_RATE, 160000)
            enc.configure(fmtOut, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            enc.start()

            val destPath = dest.removePrefix("file://")
            // Any existing file at the destination is removed so that the muxer writes a fresh
            // file.
            File(destPath).delete()
            // If the path can't be opened, the started encoder is stopped and released first.
            val muxer = try {
                MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } catch (e: Exception) {
                enc.stop(); enc.release(); throw e
            }
            var track = -1
            val bytesPerSample = bits / 8
            var remainingBytes = dataEnd - dataOff
            var sampleIdx = 0L
            var inputDone = false
            val info = MediaCodec.BufferInfo()
            try {
                while (true) {
                    if (!inputDone) {
                        // Waits up to 10 ms for an input slot. If none is free, the loop goes on
                        // to drain output and tries again on the next pass.
                        val bi = enc.dequeueInputBuffer(10_000)
                        if (bi >= 0) {
                            val buf = enc.getInputBuffer(bi)!!.order(ByteOrder.LITTLE_ENDIAN)
                            buf.clear()
                            // Each output frame takes 2 bytes (16-bit mono), so a buffer holds up
                            // to capacity/2 frames; an 8192-byte buffer takes at most 4096 frames.
                            val framesThisBuf = minOf(remainingBytes / bytesPerFrame, (buf.capacity() / 2).toLong()).toInt()
                            // When nothing is left, an empty buffer flagged end-of-stream is
                            // queued once. After that, the loop only drains output.
                            if (framesThisBuf <= 0) {
                                val pts = sampleIdx * 1_000_000L / rate
                                enc.queueInputBuffer(bi, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                                inputDone = true
                            } else {
                                // 포맷별로 블록(= 프레임×채널 × 바이트)째 원본 포맷으로 읽은 뒤
                                // 디코드해 파일 채널을 평균 믹스다운해 16비트 모노로 넣는다.
                                val raw = ByteArray(framesThisBuf * bytesPerFrame)
                                f.readFully(raw)
                                remainingBytes -= raw.size
                                val src = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN)
                                for (fr in 0 until framesThisBuf) {
                                    var acc = 0.0
                                    for (c in 0 until channels) {
                                        val p = fr * bytesPerFrame + c * bytesPerSample
                                        val s = when {
                                            isFloat -> src.getFloat(p).toDouble()
                                            // Example: two 16-bit channels holding 16384 each give
                                            // 0.5 + 0.5 = 1.0, then 1.0 / 2 * 32767 = 16383.5,
                                            // which truncates to 16383.
                                            bits == 16 -> src.getShort(p) / 32768.0
                                            bits == 24 -> {
                                                val lo = raw[p].toInt() and 0xFF
                                                val mi = raw[p + 1].toInt() and 0xFF
                                                // The high byte is left unmasked so its sign carries
                                                // into the result. For example, the bytes 00 00 80
                                                // give -8388608, which maps to -1.0.
                                                val hi = raw[p + 2].toInt()
                                                (hi shl 16 or (mi shl 8) or lo) / 8_388_608.0 // 24비트 = 상위변환/8388608
                                            }
                                            else -> src.getInt(p) / 2_147_483_648.0 // 32비트 PCM
                                        }
                                        acc += s
                                    }
                                    // The average is scaled by 32767 and clamped, so a float
                                    // sample outside -1..1 cannot wrap around when cast to Short.
                                    buf.putShort((acc / channels * Short.MAX_VALUE)
                                        .coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toInt().toShort())
                                }
                                // The timestamp comes from the frames already queued. For example,
                                // 44100 frames at 44100 Hz gives 1,000,000 µs.
                                val pts = sampleIdx * 1_000_000L / rate
                                enc.queueInputBuffer(bi, 0, framesThisBuf * 2, pts, 0)
                                sampleIdx += framesThisBuf
                            }
                        }
                    }
                    val oi = enc.dequeueOutputBuffer(info, 10_000)
                    // The muxer track can only be added once the encoder reports its real output
                    // format, so the muxer is started here, before any sample is written.
                    if (oi == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        track = muxer.addTrack(enc.outputFormat)
                        muxer.start()
                        continue
                    }
                    // Other negative results, such as a timeout with no output ready, just go
                    // round the loop again.
                    if (oi < 0) continue
                    // Codec-config buffers are not written as samples. Their data is already
                    // carried by the format handed to addTrack.
                    if ((info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0
                    if (info.size > 0 && track >= 0) {
                        val ob = enc.getOutputBuffer(oi)!!
                        ob.position(info.offset); ob.limit(info.offset + info.size)
                        muxer.writeSampleData(track, ob, info)
                    }
                    enc.releaseOutputBuffer(oi, false)
                    if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break
                }
            } finally {
                // 코덱/먹서는 정상 종료든 예외든 해제한다(트랙이 추가됐을 때만 먹서를 멈춘다).
                enc.stop()
                enc.release()
                if (track >= 0) muxer.stop()
                muxer.release()
            }
        }
    }
}
