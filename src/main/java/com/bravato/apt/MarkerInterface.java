/*
 * Declares an empty interface carrying ExoPlayer's NonNullApi annotation; it has no members.
 */
package com.bravato.apt;

import com.google.android.exoplayer2.util.NonNullApi;

@NonNullApi
interface MarkerInterface {}
