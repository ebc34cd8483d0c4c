/*
 * Rain density levels, which SavePreferencesTask stores as labels such as "Drizzle".
 */
package com.pririlix.jazzcat.biomechanicalbog;

enum RainAmount {
	NONE,
	DROPS,
	DRIZZLE,
	LOTS,
	DOWNPOUR,
	TORRENTIAL,
	HURRICANE
}
