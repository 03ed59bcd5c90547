/*
 * Immutable paging request state: success and running return shared instances, while failed builds
 * a new state that carries a message for the UI.
 */
package au.com.selrenor.android.paging

data class NetworkState private constructor(val status: Status, val message: String? = null) {

    companion object Factory {

        private val SUCCESS_STATE = NetworkState(Status.SUCCESS)
        private val RUNNING_STATE = NetworkState(Status.RUNNING)

        /**
         * As a data class, two failures with equal messages compare equal.
         */
        fun failed(message: String?): NetworkState {
            return NetworkState(Status.FAILED, message)
        }

        fun success(): NetworkState {
            return SUCCESS_STATE
        }

        fun running(): NetworkState {
            return RUNNING_STATE
        }
    }

    override fun toString(): String {
        return "NetworkState(status=$status, msg=$message)"
    }
}
