/*
 * Enumerates the three build types: debug, QA and release.
 */
package de.meldalio.it.core.models

enum class BuildType {
    DEBUG,
    QA,
    RELEASE
}
