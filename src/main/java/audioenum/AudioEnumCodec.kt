package audioenum

/**
 * Codes of the audio-format map's named values: a value's place in its list, counted from 1.
 * An unknown name throws IllegalArgumentException.
 */
object AudioEnumCodec {
    private val audioFormats = listOf("pcm")
    private val endians = listOf("little", "big")
    private val valueTypes = listOf("int", "float")

    fun parseAudioFormat(name: String) = parse(audioFormats, name)
    fun parseEndian(name: String) = parse(endians, name)
    fun parseValueType(name: String) = parse(valueTypes, name)
    fun audioFormatName(code: Int) = audioFormats[code - 1]
    fun endianName(code: Int) = endians[code - 1]
    fun valueTypeName(code: Int) = valueTypes[code - 1]

    private fun parse(names: List<String>, name: String): Int {
        val index = names.indexOf(name)
        require(index >= 0) { "Unknown value: $name" }
        return index + 1
    }
}
