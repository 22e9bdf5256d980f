/*
 * Holds an audio stream's format, built from a string-keyed map, with value-based equality,
 * hashing and a readable text form. The constructor reads six keys: integers are taken directly,
 * endian is decoded through AudioEnumCodec, and the audioFormat and valueType strings are parsed
 * while their fields stay fixed at 1. equals and hashCode use the same six fields, so equal
 * instances hash alike in sets and map keys.
 */
package app.audio.format

import audioenum.AudioEnumCodec
import enumhash.EnumHash

/**
 * audio data format
 */
class AudioDataInfo constructor(map: HashMap<String, Any>) {
    /** audio format (default: 1) */
    @JvmField var audioFormat: Int = 1

    /** Hertz (default: 16000) */
    @JvmField var samplingRate: Int = 16000

    /** bits/sample (default: 16) */
    @JvmField var bitRate: Int = 16

    /** endian (default: 1) */
    @JvmField var endian: Int = 1

    /** 1: monaural, 2: stereo (default: 1) */
    @JvmField var channelQty: Int = 1

    /** value type (default: 1) */
    @JvmField var valueType: Int = 1

    /**
     * Every key must be present with the expected type: a missing key or a value of another type
     * makes its cast throw, so construction fails instead of keeping the field default.
     */
    init {
        // parsed, but the stored value is always 1
        AudioEnumCodec.parseAudioFormat(map["audioFormat"] as String)
        audioFormat = 1
        samplingRate = map["samplingRate"] as Int
        bitRate = map["bitRate"] as Int
        endian = AudioEnumCodec.parseEndian(map["endian"] as String)
        channelQty = map["channelQty"] as Int
        // parsed, but the stored value is always 1
        AudioEnumCodec.parseValueType(map["valueType"] as String)
        valueType = 1
    }


    /**
     * Two instances differing only in samplingRate, e.g. 16000 and 44100, are unequal even when
     * every coded field matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioDataInfo) return false

        if (this.audioFormat != other.audioFormat) return false
        if (this.samplingRate != other.samplingRate) return false
        if (this.bitRate != other.bitRate) return false
        if (this.endian != other.endian) return false
        if (this.channelQty != other.channelQty) return false
        if (this.valueType != other.valueType) return false

        return true
    }

    /**
     * Folds each field into the running result with the multiplier 31, so a running value r
     * becomes 31 * r + 16000 at the default sampling rate.
     */
    override fun hashCode(): Int {
        var result = EnumHash.hashOf(audioFormat)
        result = 31 * result + samplingRate
        result = 31 * result + bitRate
        result = 31 * result + EnumHash.hashOf(endian)
        result = 31 * result + channelQty
        result = 31 * result + EnumHash.hashOf(valueType)
        return result
    }

    /**
     * The three coded fields are printed by name through AudioEnumCodec, while the others appear
     * as plain numbers.
     */
    override fun toString(): String {
        return "AudioDataInfo(" +
                "audioFormat=${AudioEnumCodec.audioFormatName(this.audioFormat)}, " +
                "samplingRate=${this.samplingRate}, " +
                "bitRate=${this.bitRate}, " +
                "endian=${AudioEnumCodec.endianName(this.endian)}, " +
                "channelQty=${this.channelQty}, " +
                "valueType=${AudioEnumCodec.valueTypeName(this.valueType)})"
    }
}
