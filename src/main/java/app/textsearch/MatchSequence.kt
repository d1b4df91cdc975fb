package app.textsearch

/**
 * Finds the next match at or after the given index and returns its start index and length,
 * or null if there is no further match.
 */
public typealias ListMatcher = CharSequence.(currentIndex: Int) -> Pair<Int, Int>?

/**
 * Lazily splits [input] into the ranges between the matches found by [getNextMatch], starting at [startIndex].
 * If [limit] is positive, at most [limit] ranges are returned and the last one covers the rest of [input].
 */
internal class MatchSequence(
    private val input: CharSequence,
    private val startIndex: Int,
    private val limit: Int,
    private val getNextMatch: ListMatcher
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        var nextRange: IntRange? = null
        var matchCount = 0
        var nextState: Int = -1
        // A start index outside the input is clamped to 0..length, so a negative or oversized
        // start never fails.
        private var first = startIndex.coerceIn(0, input.length)
        private var second = first
        private fun calculateNext() {
            if (second < 0) {
                nextState = 0
                nextRange = null
                return
            }
            // `&&` binds tighter than `||`. Example: with limit 2, the second call reaches
            // matchCount 2 and returns the rest of the input, so at most 2 ranges. `second >
            // input.length` follows an empty match at the end and yields a final empty range.
            if (limit > 0 && ++matchCount >= limit || second > input.length) {
                nextRange = IntRange(first, input.lastIndex)
                second = -1
            } else {
                val match = getNextMatch(input, second)
                if (match != null) {
                    val currentFirst = match.first
                    // Keeps `currentFirst - 1` from wrapping around; a start of Int.MIN_VALUE
                    // gives an empty range instead.
                    nextRange = if (currentFirst > Int.MIN_VALUE) IntRange(
                        first,
                        currentFirst - 1
                    )
                       else IntRange.EMPTY
                    first = currentFirst + match.second
                    // An empty match moves the search on by one so it is not found again
                    second = first + if (match.second != 0) 0 else 1
                } else {
                    nextRange = IntRange(first, input.lastIndex)
                    second = -1
                }
            }
            nextState = 1
        }

        override fun hasNext(): Boolean {
            // State -1 means not computed yet, 0 means exhausted and 1 means nextRange holds the
            // next result.
            if (nextState == -1) calculateNext()
            return nextState == 1
        }

        override fun next(): IntRange {
            if (nextState == -1) calculateNext()
            if (nextState == 0) throw NoSuchElementException()
            // Reaching here means nextState is 1, so calculateNext has set a range.
            val result = nextRange as IntRange
            nextRange = null
            nextState = -1
            return result
        }
    }
}
