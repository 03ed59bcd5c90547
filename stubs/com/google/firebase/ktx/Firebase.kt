// Stand-in for Firebase's Kotlin entry point com.google.firebase.ktx.Firebase (firebase-common-ktx,
// not served by any registry): the receiver of the remoteConfig and analytics extension properties.
package com.google.firebase.ktx

object Firebase
