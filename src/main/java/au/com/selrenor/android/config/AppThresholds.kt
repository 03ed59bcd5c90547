/*
 * Holds two ratio thresholds that only code inside this object can change.
 */
package au.com.selrenor.android.config

object AppThresholds {
    var lowRatio: Double = 0.47
        private set
    var highRatio: Double = 0.80
        private set
}
