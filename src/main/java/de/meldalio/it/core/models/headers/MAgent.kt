/*
 * Builds a user-agent style value, for example MyApp/1.2 (Android).
 */
package de.meldalio.it.core.models.headers

class MAgent(appName: String, appVersion: String) {
    val agentString = String.format("%s/%s (Android)", appName, appVersion)
}
