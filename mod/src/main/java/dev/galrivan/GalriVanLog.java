/*
 * Holds the single SLF4J logger named "galrivan" that the mod shares.
 */
package dev.galrivan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GalriVanLog {

    public static final Logger LOGGER = LoggerFactory.getLogger("galrivan");

    private GalriVanLog() {
    }
}
