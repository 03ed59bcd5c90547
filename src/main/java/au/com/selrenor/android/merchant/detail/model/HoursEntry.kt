/*
 * Builds the seven-row weekly opening-hours list for a merchant branch, one HoursEntry per day
 * from Monday to Sunday. buildHours starts from a list in which every day reads as closed. It then
 * walks the branch's opening hours, expands each start-to-end range into single days, and merges
 * each day's formatted hours into the matching row. Rows are matched by their localized day name,
 * and a day with several ranges ends up with one line per range.
 */
package au.com.selrenor.android.merchant.detail.model

import android.content.Context
import au.com.selrenor.android.App
import au.com.selrenor.android.R
import au.com.selrenor.android.model.MerchantBranch

class HoursEntry(val date: String, var time: String) {

    companion object {
        // Sunday is listed at both ends; only index 0 is skipped when building the week
        private val dayNames: IntArray = intArrayOf(R.string.sunday,
                R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday)

        /**
         * Resolved from the App singleton when the companion is first used; mergeEntry compares
         * against it to tell a still-closed row from one that already has hours.
         */
        private val closedText = App.getInstance().getString(R.string.closed)

        /**
         * Skipping index 0 makes the list run Monday first and Sunday last, matching day numbers 1
         * to 7.
         */
        private fun createDayEntries(context: Context): ArrayList<HoursEntry> {

            val list = ArrayList<HoursEntry>()

            for ((index, dayResId) in dayNames.withIndex()) {
                if (index != 0) {
                    list.add(HoursEntry(context.getString(dayResId), closedText))
                }
            }

            return list
        }

        private fun mergeEntry(list: ArrayList<HoursEntry>, entry: HoursEntry) {

            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val existingEntry = iterator.next()

                // Matching is on the day string, so hours built from dayNames[0] and dayNames[7]
                // both land in the single Sunday row.
                if (entry.date == existingEntry.date) {

                    // The first hours for a day replace the closed text and later ones are
                    // appended on a new line, e.g. "9-12" then "14-17" gives "9-12\n14-17".
                    if (existingEntry.time == closedText) {
                        existingEntry.time = entry.time
                    } else {
                        existingEntry.time += "\n"
                        existingEntry.time += entry.time
                    }
                    break
                }
            }
        }

        fun buildHours(mContext: Context, branch: MerchantBranch): ArrayList<HoursEntry> {

            val mHours = createDayEntries(mContext)

            val openLate = mContext.getString(R.string.merchant_branch_open_late)

            for (openingHour in branch.openingHours) {

                val startDay = openingHour.startDay
                val endDay = openingHour.endDay

                // A range covering a single day skips the range expansion below.
                if (startDay == endDay) {
                    // Add one day entry
                    val startDate = mContext.getString(dayNames[openingHour.startDay])
                    val timeStr = openingHour.formatHours(openLate)
                    mergeEntry(mHours, HoursEntry(startDate, timeStr))
                } else {
                    // A range may wrap past Sunday: Sat to Mon gives 6, 7, 1.
                    val days = if (startDay < endDay) (startDay..endDay).toList() else (startDay..7) + (1..endDay)
                    for (day in days) {
                        val startDate = mContext.getString(dayNames[day])

                        val hours = openingHour.formatHours(openLate)
                        val entry = HoursEntry(startDate, hours)
                        mergeEntry(mHours, entry)
                    }
                }
            }
            return mHours
        }
    }
}
