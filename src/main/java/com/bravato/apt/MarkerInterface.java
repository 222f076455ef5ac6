package com.bravato.apt;

import com.google.android.exoplayer2.util.e0_2;

/**
 * An empty interface with no members. It only carries this annotation.
 */
@e0_2
interface MarkerInterface {}
