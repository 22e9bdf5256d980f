package enumhash

/** Hash of a coded value (AudioEnumCodec): equal codes hash alike. */
object EnumHash {
    fun hashOf(code: Int) = code
}
