/*
 * Turns a string into a QR module grid. The text's UTF-8 bytes are written in byte mode, padded to
 * the smallest fitting version's capacity, split into blocks, given Reed-Solomon error-correction
 * bytes and interleaved. The matrix is then built in a fixed order: function patterns are placed
 * and reserved, format cells are reserved, data fills every unreserved cell under mask 0, and the
 * format bits are written last. The GF(256) tables built in init back the Reed-Solomon helpers.
 */
package com.example.data

object StandardQrEncoder {

    // GF(256) tables for Reed-Solomon over x^8 + x^4 + x^3 + x^2 + 1 (QR standard primitive)
    private val EXP = IntArray(512)
    /**
     * LOG[v] is the exponent i with EXP[i] == v; LOG[0] is never read, because gfMul returns early
     * on a zero operand.
     */
    private val LOG = IntArray(256)

    /**
     * Each step doubles x and reduces by 0x11D when bit 8 comes out set, so 0x80 becomes 0x100 and
     * then 0x1D, giving EXP[8] = 29. The second loop repeats the powers so any sum of two logs (at
     * most 508) indexes EXP without a modulo.
     */
    init {
        var x = 1
        for (i in 0 until 255) {
            EXP[i] = x
            LOG[x] = i
            x = x shl 1
            if (x and 0x100 != 0) x = x xor 0x11D
        }
        for (i in 255 until 512) {
            EXP[i] = EXP[i - 255]
        }
    }

    /**
     * Multiplies by adding logarithms, for example gfMul(2, 4) = EXP[1 + 2] = 8.
     */
    private fun gfMul(a: Int, b: Int): Int {
        if (a == 0 || b == 0) return 0
        return EXP[LOG[a] + LOG[b]]
    }

    /**
     * Multiplies together (x - EXP[i]) for i below k, coefficients highest degree first, so the
     * result has k + 1 entries and gen[0] is 1. In each pass the shifted copy accounts for x and
     * the gfMul term for the root; subtraction is XOR here.
     */
    private fun rsGeneratorPoly(k: Int): IntArray {
        var poly = intArrayOf(1)
        for (i in 0 until k) {
            val root = EXP[i]
            val next = IntArray(poly.size + 1)
            for (j in poly.indices) {
                next[j] = next[j] xor poly[j]
                next[j + 1] = next[j + 1] xor gfMul(poly[j], root)
            }
            poly = next
        }
        return poly
    }

    /**
     * Shift-register division: each byte XORed with the leading remainder term gives the feedback,
     * the register shifts left, and gen[1..k] scaled by the feedback is added. The result is the k
     * error-correction bytes.
     */
    private fun rsEncode(dataBytes: IntArray, k: Int): IntArray {
        val gen = rsGeneratorPoly(k)
        var remainder = IntArray(k)
        for (byte in dataBytes) {
            val feedback = byte xor remainder[0]
            val next = IntArray(k)
            for (i in 0 until k - 1) {
                next[i] = remainder[i + 1]
            }
            next[k - 1] = 0
            if (feedback != 0) {
                for (i in 0 until k) {
                    next[i] = next[i] xor gfMul(gen[i + 1], feedback)
                }
            }
            remainder = next
        }
        return remainder
    }

    /**
     * Appends the 10-bit BCH remainder of the 5 level and mask bits, then XORs the 15-bit word
     * with a fixed mask. For (0, 0) data and remainder are zero, so the bits are just the mask
     * pattern, most significant first.
     */
    private fun getFormatBits(ecLevelBits: Int, maskBits: Int): IntArray {
        var data = (ecLevelBits shl 3) or maskBits
        var format = data shl 10
        val generator = 0x537 // 10100110111

        for (i in 14 downTo 10) {
            if ((format shr i) and 1 != 0) {
                format = format xor (generator shl (i - 10))
            }
        }
        // The division cleared bits 14 to 10, so the data bits are put back above the remainder.
        format = format or (data shl 10)
        format = format xor 0x5412 // 101010000010010

        val bits = IntArray(15)
        for (i in 0 until 15) {
            bits[i] = (format shr (14 - i)) and 1
        }
        return bits
    }

    /**
     * dataCodewords counts all blocks together, ecPerBlock is added to each block, and alignCoords
     * are centres combined pairwise.
     */
    private data class VersionSpec(
        val version: Int,
        val size: Int,
        val dataCodewords: Int,
        val ecPerBlock: Int,
        val numBlocks: Int,
        val alignCoords: IntArray
    )

    /**
     * Ordered by version so firstOrNull picks the smallest fit; size is 17 + 4 * version in every
     * row.
     */
    private val VERSION_SPECS = listOf(
        VersionSpec(1, 21, 16, 10, 1, intArrayOf()),
        VersionSpec(2, 25, 28, 16, 1, intArrayOf(6, 18)),
        VersionSpec(3, 29, 44, 26, 1, intArrayOf(6, 22)),
        VersionSpec(4, 33, 64, 18, 2, intArrayOf(6, 26)),
        VersionSpec(5, 37, 86, 24, 2, intArrayOf(6, 30)),
        VersionSpec(6, 41, 108, 16, 4, intArrayOf(6, 34)),
        VersionSpec(7, 45, 124, 18, 4, intArrayOf(6, 22, 38)),
        VersionSpec(8, 49, 154, 22, 4, intArrayOf(6, 24, 42)),
        VersionSpec(9, 53, 182, 22, 5, intArrayOf(6, 26, 46)),
        VersionSpec(10, 57, 216, 26, 5, intArrayOf(6, 28, 50))
    )

    /**
     * Returns a size x size grid indexed [row][column], true meaning dark, with no quiet zone.
     * Throws IllegalArgumentException if the text exceeds version 10.
     */
    fun encode(text: String): Array<BooleanArray> {
        val bytes = text.toByteArray(Charsets.UTF_8)
        val byteLen = bytes.size

        // 1. Choose minimal version fit (Byte Mode)
        // Overhead = 4 (mode meta) + (8 or 16 bits depending on version 10 bit) + 8*byteLen bits
        var chosenSpec = VERSION_SPECS.firstOrNull { spec ->
            spec.dataCodewords >= byteLen + 3
        } ?: throw IllegalArgumentException("Text is too long to encode: $byteLen bytes")

        /**
         * The + 3 covers the 4-bit mode and at most 16-bit length field, so the stream never
         * exceeds totalDataBits; a 2-byte text needs 5 and gets version 1.
         */
        val version = chosenSpec.version
        val size = chosenSpec.size
        val dataCodewords = chosenSpec.dataCodewords
        val ecPerBlock = chosenSpec.ecPerBlock
        val numBlocks = chosenSpec.numBlocks
        val alignCoords = chosenSpec.alignCoords

        // 2. Data Encoding
        val bitSeq = mutableListOf<Int>()
        fun addBits(value: Int, count: Int) {
            for (i in count - 1 downTo 0) {
                bitSeq.add((value shr i) and 1)
            }
        }

        addBits(4, 4) // byte mode indicator

        /**
         * Below version 10 capacities stay under 256 bytes, so the 8-bit count field always holds
         * byteLen.
         */
        if (version < 10) {
            addBits(byteLen, 8) // character length
        } else {
            addBits(byteLen, 16)
        }

        for (b in bytes) {
            addBits(b.toInt() and 0xFF, 8)
        }

        val totalDataBits = dataCodewords * 8
        /**
         * Terminator of up to four zero bits, fewer when the data nearly fills the capacity.
         */
        val padBits = minOf(4, totalDataBits - bitSeq.size)
        if (padBits > 0) {
            addBits(0, padBits)
        }

        if (bitSeq.size % 8 != 0) {
            addBits(0, 8 - (bitSeq.size % 8))
        }

        /**
         * For "hi" in version 1, 4 + 8 + 16 bits plus a 4-bit terminator make 32, so 12
         * alternating pad bytes reach 128 bits.
         */
        val padPatterns = intArrayOf(0xEC, 0x11)
        var padIdx = 0
        while (bitSeq.size < totalDataBits) {
            addBits(padPatterns[padIdx], 8)
            padIdx = (padIdx + 1) % 2
        }

        //3. Codeword Generation
        val finalDataBytes = IntArray(dataCodewords)
        for (i in 0 until dataCodewords) {
            var b = 0
            for (j in 0 until 8) {
                b = (b shl 1) or bitSeq[i * 8 + j]
            }
            finalDataBytes[i] = b
        }

        /**
         * When the data does not split evenly, the last blocks take one byte more. For example,
         * version 4 gives 64 / 2 = 32 bytes each, version 8 gives 38, 38, 39, 39.
         */
        val dataBlockLen = dataCodewords / numBlocks
        /**
         * For version 9, 182 / 5 = 36 with 2 left over, giving 3 blocks of 36 and 2 of 37.
         */
        val numShortBlocks = numBlocks - dataCodewords % numBlocks
        val blocksData = Array(numBlocks) { b -> IntArray(if (b < numShortBlocks) dataBlockLen else dataBlockLen + 1) }
        var blockStart = 0
        for (b in 0 until numBlocks) {
            for (i in blocksData[b].indices) {
                blocksData[b][i] = finalDataBytes[blockStart + i]
            }
            blockStart += blocksData[b].size
        }

        val blocksEc = Array(numBlocks) { b ->
            rsEncode(blocksData[b], ecPerBlock)
        }

        /**
         * The inclusive range reaches index dataBlockLen so the extra final byte of the longer
         * blocks is taken; short blocks are skipped there.
         */
        val interleaved = mutableListOf<Int>()
        for (i in 0..dataBlockLen) {
            for (b in 0 until numBlocks) {
                if (i < blocksData[b].size) interleaved.add(blocksData[b][i])
            }
        }
        for (i in 0 until ecPerBlock) {
            for (b in 0 until numBlocks) {
                interleaved.add(blocksEc[b][i])
            }
        }

        // 4. Matrix initialization
        val qr = Array(size) { BooleanArray(size) }
        /**
         * Data placement skips reserved cells, so every pattern below must be placed before step
         * 5.
         */
        val isReserved = Array(size) { BooleanArray(size) }

        /**
         * Reserves by default; the data loop writes qr directly, so data cells stay unreserved.
         */
        fun setModule(r: Int, c: Int, value: Boolean, reserve: Boolean = true) {
            qr[r][c] = value
            if (reserve) isReserved[r][c] = true
        }

        // Finder pattern function
        fun placeFinder(row: Int, col: Int) {
            // Spans one cell beyond the 7 x 7 finder to draw the light separator, skipping cells
            // outside the grid.
            for (i in -1..7) {
                for (j in -1..7) {
                    val r = row + i
                    val c = col + j
                    if (r < 0 || r >= size || c < 0 || c >= size) continue
                    
                    val inRange = (i >= 0 && i < 7) && (j >= 0 && j < 7)
                    val isBlack = inRange && (
                        i == 0 || i == 6 || j == 0 || j == 6 ||
                        (i in 2..4 && j in 2..4)
                    )
                    setModule(r, c, isBlack)
                }
            }
        }

        placeFinder(0, 0)
        placeFinder(0, size - 7)
        placeFinder(size - 7, 0)

        // Timing Patterns
        for (i in 8 until size - 8) {
            // Cells 8 and size - 9 are both dark, since size is odd.
            val isBlack = i % 2 == 0
            setModule(6, i, isBlack)
            setModule(i, 6, isBlack)
        }

        // Alignment Patterns
        if (alignCoords.isNotEmpty()) {
            // Pairs overlapping a finder are skipped, so version 2 (coords 6 and 18, size 25)
            // draws only (18, 18).
            for (ri in alignCoords) {
                for (ci in alignCoords) {
                    if (ri <= 8 && ci <= 8) continue // Top-left finder
                    if (ri <= 8 && ci >= size - 8) continue // Top-right finder
                    if (ri >= size - 8 && ci <= 8) continue // Bottom-left finder
                    
                    for (i in -2..2) {
                        for (j in -2..2) {
                            val r = ri + i
                            val c = ci + j
                            val isBlack = Math.abs(i) == 2 || Math.abs(j) == 2 || (i == 0 && j == 0)
                            setModule(r, c, isBlack)
                        }
                    }
                }
            }
        }

        // Dark Module
        setModule(size - 8, 8, true)

        // Reserve format regions
        for (i in 0 until 9) {
            // Format cells are only reserved here, so data steps around them; their bits are set
            // in step 6.
            isReserved[8][i] = true
            isReserved[i][8] = true
        }
        for (i in 0 until 8) {
            isReserved[8][size - 1 - i] = true
            isReserved[size - 1 - i][8] = true
        }

        // Version information (versions 7 and up): 6 version bits and a 12-bit BCH remainder, written
        // in two 3 x 6 blocks beside the top-right and bottom-left finders.
        if (version >= 7) {
            // Each step shifts and XORs in the divisor when bit 11 was set, leaving a 12-bit
            // remainder below the 6 version bits.
            var rem = version
            repeat(12) { rem = (rem shl 1) xor ((rem shr 11) * 0x1F25) }
            val versionBits = (version shl 12) or rem
            // For version 7 (size 45) the top-right block fills columns 34 to 36 of rows 0 to 5;
            // the bottom-left block is its transpose.
            for (i in 0 until 18) {
                val bit = (versionBits shr i) and 1 == 1
                setModule(i / 3, size - 11 + i % 3, bit)
                setModule(size - 11 + i % 3, i / 3, bit)
            }
        }

        // 5. Place data bits
        val dataBits = mutableListOf<Int>()
        for (b in interleaved) {
            for (shift in 7 downTo 0) {
                dataBits.add((b shr shift) and 1)
            }
        }

        var col = size - 1
        var goingUp = true
        var dataPtr = 0

        while (col > 0) {
            // Column 6 is vertical timing, so strips shift left by one there; for size 21 columns
            // run 20, 18, ..., 8, then 5, 3, 1.
            if (col == 6) col -= 1
            
            val rows = if (goingUp) (size - 1 downTo 0) else (0 until size)
            for (r in rows) {
                for (c in intArrayOf(col, col - 1)) {
                    if (!isReserved[r][c]) {
                        // Cells past the end of the data get a 0 bit, which is still masked.
                        val rawBit = if (dataPtr < dataBits.size) dataBits[dataPtr] else 0
                        dataPtr++
                        
                        // Mask 0: (row + col) % 2 == 0
                        val maskBit = if ((r + c) % 2 == 0) 1 else 0
                        val finalBit = rawBit xor maskBit
                        qr[r][c] = finalBit == 1
                    }
                }
            }
            goingUp = !goingUp
            col -= 2
        }

        // 6. Format bits (Level M, Mask 0)
        val formatBits = getFormatBits(0, 0)
        // Top left format section
        setModule(8, 0, formatBits[0] == 1)
        /**
         * Level bits 0 and mask 0 match the mask applied in step 5; cells (8, 6) and (6, 8) are
         * skipped because they hold timing modules.
         */
        setModule(8, 1, formatBits[1] == 1)
        setModule(8, 2, formatBits[2] == 1)
        setModule(8, 3, formatBits[3] == 1)
        setModule(8, 4, formatBits[4] == 1)
        setModule(8, 5, formatBits[5] == 1)
        setModule(8, 7, formatBits[6] == 1)
        setModule(8, 8, formatBits[7] == 1)
        setModule(7, 8, formatBits[8] == 1)
        setModule(5, 8, formatBits[9] == 1)
        setModule(4, 8, formatBits[10] == 1)
        setModule(3, 8, formatBits[11] == 1)
        setModule(2, 8, formatBits[12] == 1)
        setModule(1, 8, formatBits[13] == 1)
        setModule(0, 8, formatBits[14] == 1)

        // Bottom left and Top right format sections
        for (i in 0 until 7) {
            // Bits 0 to 6 run up column 8 from the bottom row; the dark module at row size - 8 is
            // left alone.
            setModule(size - 1 - i, 8, formatBits[i] == 1)
        }
        for (i in 0 until 8) {
            setModule(8, size - 8 + i, formatBits[i + 7] == 1)
        }

        /**
         * Format bits land only on cells reserved earlier, so no data bit is overwritten.
         */
        return qr
    }
}
