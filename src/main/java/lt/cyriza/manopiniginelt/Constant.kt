/*
 * Holds shared string keys as compile-time constants, so every caller uses the same spelling for
 * each column and record field.
 */
package lt.cyriza.manopiniginelt

object Constant {

    // column keys
    const val FIRST_COLUMN = "First"
    const val SECOND_COLUMN = "Second"
    const val THIRD_COLUMN = "Third"
    const val FOURTH_COLUMN = "Fourth"
    const val FIFTH_COLUMN = "Fifth"

    // record keys
    const val ITEM_ID = "recordID"
    const val ITEM_TYPE = "recordType"
    const val ITEM_TIMESTAMP = "recordTimestamp"
}
