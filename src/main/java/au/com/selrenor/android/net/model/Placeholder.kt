/*
 * Declares an empty class with no members, state or behaviour.
 */
package au.com.selrenor.android.net.model

class Placeholder
