/*
 * Lists the possible outcomes of an app version check.
 */
package de.meldalio.it.core.version

enum class VersionCheckResult {
    VersionOK,
    UpdateRecommended,
    VersionInvalid,
    VersionNotChecked
}
