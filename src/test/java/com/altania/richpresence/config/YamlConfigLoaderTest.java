/*
 * YamlConfigLoader.load reads wisemcrichpresence.yml from the given directory into
 * ModConfig.get(). The test checks three cases: edited values take effect, a missing file is
 * written out with the defaults, and bad files leave the defaults. The bad files hold values of
 * the wrong type, are empty, hold unclosed flow syntax, or have a list as the root.
 */
package com.altania.richpresence.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class YamlConfigLoaderTest
{
    @TempDir
    Path gameDir;

    @Test
    void loadReadsEditsWritesMissingDefaultsAndKeepsThemForBadValues() throws IOException
    {
        Path edited = this.gameDir.resolve("edited");
        Files.createDirectories(edited);
        Files.writeString(edited.resolve("wisemcrichpresence.yml"), "applicationId: '123'\nenabled: false\nupdateIntervalSeconds: 2\n");
        YamlConfigLoader.load(edited);
        assertEquals("123", ModConfig.get().applicationId);
        assertFalse(ModConfig.get().enabled);
        assertEquals(2, ModConfig.get().updateIntervalSeconds);

        // The directory does not exist yet; reading the file afterwards proves load created both
        // the directory and the file.
        Path missing = this.gameDir.resolve("config");
        YamlConfigLoader.load(missing);
        assertTrue(Files.readString(missing.resolve("wisemcrichpresence.yml")).contains("detailsMultiplayer: Survival com Geopolítica!"));
        assertDefaults();

        // Every case must reset all four checked fields to their defaults, including the unquoted
        // applicationId 5 and the non-number interval.
        for (String bad : List.of("applicationId: 5\nenabled: 3\nupdateIntervalSeconds: soon\n", "", "enabled: [false\n", "- enabled\n"))
        {
            Files.writeString(missing.resolve("wisemcrichpresence.yml"), bad);
            YamlConfigLoader.load(missing);
            assertDefaults();
        }
    }

    private static void assertDefaults()
    {
        // A fresh ModConfig holds the defaults to compare against.
        ModConfig defaults = new ModConfig();
        assertEquals(defaults.applicationId, ModConfig.get().applicationId);
        assertTrue(ModConfig.get().enabled);
        assertEquals(defaults.updateIntervalSeconds, ModConfig.get().updateIntervalSeconds);
        assertEquals(defaults.detailsMultiplayer, ModConfig.get().detailsMultiplayer);
    }
}
