package app.talmetro

/**
 * Row types of the collection detail list (TalmeTroDetailAdapter). Each equals the section code
 * its holder reports as the first argument of ItemClickListener.onItemClick.
 */
const val ITEM_NAME = 1
const val ITEM_COVER = 2
const val ITEM_STATISTIC = 3
const val ITEM_DESCRIPTION = 4
const val ITEM_COMMENT = 5
const val ITEM_ASSETS = 6
const val ITEM_ASSETS_TAG = 7
