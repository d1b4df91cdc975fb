/*
 * Represents a coroutine context as a chain of nodes: each node holds one element plus the context
 * to its left, and the chain ends in a context that is not combined. Lookup, removal, folding and
 * equality all walk this chain from the outer node inward.
 */
package app.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.EmptyCoroutineContext

internal class CombinedContext(
    private val element: Element,
    private val left: CoroutineContext
) : CoroutineContext, Serializable {

    /**
     * Loops instead of recursing and checks each node's own element first. Once the left side is
     * no longer combined, that end context answers the lookup.
     */
    override fun <E : Element> get(key: Key<E>): E? {
        var cur: CombinedContext = this
        while (true) {
            cur.element[key]?.let { return it }
            val next: CoroutineContext = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CombinedContext) return false
        // Sizes start at 2 because the outer node and the non-combined end each count once, and
        // each further combined node adds one; two nested nodes give 3.
        var otherSize = 2

        var c: CombinedContext = other

        while (true) {
            c = c.left as? CombinedContext ?: break
            otherSize++
        }

        var thisSize = 2
        var c1: CombinedContext = this

        while (true) {
            c1 = c1.left as? CombinedContext ?: break
            thisSize++
        }

        // Once sizes are equal, finding each of this context's elements in the other is enough,
        // whatever their order.
        if (otherSize != thisSize) return false
        var c2: CombinedContext = this

        // Every element of this context must be present in the other one
        while (true) {
            if (other[c2.element.key] != c2.element) return false
            val next = c2.left
            if (next is CombinedContext) {
                c2 = next
            } else {
                // The end of the chain is treated as a single element and checked like the rest.
                next as Element
                return other[next.key] == next
            }
        }
    }

    override fun hashCode(): Int {
        // The sum does not depend on element order, which matches equals.
        return left.hashCode() + element.hashCode()
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        // The left part is folded first, so this node's element is applied last.
        return operation(left.fold(initial, operation), element)
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        // Removing this node's own key leaves just the left part; otherwise removal recurses left.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            // An unchanged left returns this same node, and an empty remainder leaves only the
            // bare element.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    /**
     * Elements A then B give "[A, B]".
     */
    override fun toString(): String =
            "[" + fold("") { acc, element -> if (acc.isEmpty()) element.toString() else "$acc, $element" } + "]"
}
