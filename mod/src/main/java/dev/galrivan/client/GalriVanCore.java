/*
 * Holds the mod identifier and the shared logger that other classes use for warnings.
 */
package dev.galrivan.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GalriVanCore {
    public static final String MOD_ID = "galrivan";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private GalriVanCore() {
    }
}
