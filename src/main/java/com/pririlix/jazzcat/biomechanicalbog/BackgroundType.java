/*
 * Background scenes, which SavePreferencesTask stores as labels such as "Bog Night".
 */
package com.pririlix.jazzcat.biomechanicalbog;

enum BackgroundType {
	BOG_DAY,
	BOG_NIGHT,
	FOREST,
	MARSH
}
