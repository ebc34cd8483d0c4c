/*
 * Rain speed levels, which SavePreferencesTask stores as labels such as "Fast".
 */
package com.pririlix.jazzcat.biomechanicalbog;

enum RainSpeed {
	SLOW,
	MEDIUM,
	FAST,
	FASTER,
	FASTEST,
	INTENSE
}
