/*
 * Reads the mod's YAML settings file into a fresh ModConfig and passes it to ModConfig.set, first
 * writing a file of defaults when none exists. load is the entry point: it resolves the file,
 * calls writeDefault if needed, parses with SnakeYAML, and maps keys through fromMap. fromMap's
 * getString, getBool and getInt helpers fall back to the value a new ModConfig already holds.
 * writeDefault and fromMap use the same key names, so a freshly generated file reads back as the
 * defaults. I/O and parse failures are printed to standard error rather than thrown.
 */
package com.altania.richpresence.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Carrega o wisemcrichpresence.yml do diretório de config.
 * Se o arquivo não existir, cria um com valores padrão.
 */
public final class YamlConfigLoader
{
    private static final String FILE_NAME = "wisemcrichpresence.yml";

    /**
     * Holds only static methods, so no instances are made.
     */
    private YamlConfigLoader()
    {
    }

    /**
     * Returns nothing; its only effect on the running config is the ModConfig.set call, made only
     * when parsing yields a non-null map, so on an empty file or any caught error ModConfig.set is
     * not called.
     */
    public static void load(Path configDir)
    {
        Path file = configDir.resolve(FILE_NAME);

        // If writing the defaults fails, the file is still missing and the read below throws an
        // IOException, which the catch logs.
        if (!Files.exists(file))
        {
            writeDefault(file);
        }

        try (InputStream in = Files.newInputStream(file))
        {
            Yaml yaml = new Yaml();
            // A top-level YAML list or scalar fails this cast with a ClassCastException that is
            // caught below, while an empty document loads as null.
            @SuppressWarnings("unchecked")
            Map<String,Object> data = (Map<String,Object>) yaml.load(in);

            if (data != null)
            {
                ModConfig.set(fromMap(data));
            }
        }
        catch (IOException | YAMLException | ClassCastException e)
        {
            System.err.println("[AltaNiaRichPresence] Falha ao ler config: " + e.getMessage());
        }
    }

    /**
     * Starts from a new ModConfig, so each absent key, or a key holding a value of the wrong YAML
     * type, keeps its default; keys not read here are ignored.
     */
    private static ModConfig fromMap(Map<String,Object> data)
    {
        ModConfig cfg = new ModConfig();
        cfg.enabled = getBool(data, "enabled", cfg.enabled);
        // An unquoted numeric id such as 123456 parses as a number, not a String, so getString
        // keeps the default unless the value is quoted in the file.
        cfg.applicationId = getString(data, "applicationId", cfg.applicationId);
        // Only a YAML integer that fits in an int is taken: 5 is used, while 5.0 loads as a Double
        // and keeps the default.
        cfg.updateIntervalSeconds = getInt(data, "updateIntervalSeconds", cfg.updateIntervalSeconds);

        cfg.showServerName = getBool(data, "showServerName", cfg.showServerName);
        cfg.showServerAddress = getBool(data, "showServerAddress", cfg.showServerAddress);
        cfg.targetServerAddress = getString(data, "targetServerAddress", cfg.targetServerAddress);
        cfg.hidePresenceOutsideTargetServer = getBool(data, "hidePresenceOutsideTargetServer", cfg.hidePresenceOutsideTargetServer);
        cfg.showPlayerCountAsPartySize = getBool(data, "showPlayerCountAsPartySize", cfg.showPlayerCountAsPartySize);
        cfg.privateServerLabel = getString(data, "privateServerLabel", cfg.privateServerLabel);

        cfg.detailsMenu = getString(data, "detailsMenu", cfg.detailsMenu);
        cfg.stateMenu = getString(data, "stateMenu", cfg.stateMenu);

        cfg.detailsSingleplayer = getString(data, "detailsSingleplayer", cfg.detailsSingleplayer);
        cfg.stateSingleplayer = getString(data, "stateSingleplayer", cfg.stateSingleplayer);
        cfg.detailsMultiplayer = getString(data, "detailsMultiplayer", cfg.detailsMultiplayer);
        cfg.stateMultiplayer = getString(data, "stateMultiplayer", cfg.stateMultiplayer);
        cfg.detailsOtherMultiplayer = getString(data, "detailsOtherMultiplayer", cfg.detailsOtherMultiplayer);
        cfg.stateOtherMultiplayer = getString(data, "stateOtherMultiplayer", cfg.stateOtherMultiplayer);

        cfg.largeImageKey = getString(data, "largeImageKey", cfg.largeImageKey);
        cfg.largeImageText = getString(data, "largeImageText", cfg.largeImageText);
        cfg.smallImageKey = getString(data, "smallImageKey", cfg.smallImageKey);
        cfg.smallImageText = getString(data, "smallImageText", cfg.smallImageText);

        cfg.usePlayerHeadAsSmallImage = getBool(data, "usePlayerHeadAsSmallImage", cfg.usePlayerHeadAsSmallImage);
        cfg.playerHeadUrlTemplate = getString(data, "playerHeadUrlTemplate", cfg.playerHeadUrlTemplate);
        cfg.playerHeadSmallImageText = getString(data, "playerHeadSmallImageText", cfg.playerHeadSmallImageText);

        cfg.button1Label = getString(data, "button1Label", cfg.button1Label);
        cfg.button1Url = getString(data, "button1Url", cfg.button1Url);
        cfg.button2Label = getString(data, "button2Label", cfg.button2Label);
        cfg.button2Url = getString(data, "button2Url", cfg.button2Url);
        return cfg;
    }

    private static void writeDefault(Path file)
    {
        try
        {
            // Ensures the config directory exists; on failure the method returns without writing,
            // and load's read then fails and is logged too.
            Files.createDirectories(file.getParent());
        }
        catch (IOException e)
        {
            System.err.println("[AltaNiaRichPresence] Falha ao criar diretório de config: " + e.getMessage());
            return;
        }

        ModConfig defaults = new ModConfig();
        // LinkedHashMap keeps insertion order, so the written file lists keys in this order; these
        // names must stay identical to the ones read in fromMap or edited values will be ignored.
        Map<String,Object> data = new LinkedHashMap<>();
        data.put("enabled", defaults.enabled);
        data.put("applicationId", defaults.applicationId);
        data.put("updateIntervalSeconds", defaults.updateIntervalSeconds);
        data.put("showServerName", defaults.showServerName);
        data.put("showServerAddress", defaults.showServerAddress);
        data.put("targetServerAddress", defaults.targetServerAddress);
        data.put("hidePresenceOutsideTargetServer", defaults.hidePresenceOutsideTargetServer);
        data.put("showPlayerCountAsPartySize", defaults.showPlayerCountAsPartySize);
        data.put("privateServerLabel", defaults.privateServerLabel);
        data.put("detailsMenu", defaults.detailsMenu);
        data.put("stateMenu", defaults.stateMenu);
        data.put("detailsSingleplayer", defaults.detailsSingleplayer);
        data.put("stateSingleplayer", defaults.stateSingleplayer);
        data.put("detailsMultiplayer", defaults.detailsMultiplayer);
        data.put("stateMultiplayer", defaults.stateMultiplayer);
        data.put("detailsOtherMultiplayer", defaults.detailsOtherMultiplayer);
        data.put("stateOtherMultiplayer", defaults.stateOtherMultiplayer);
        data.put("largeImageKey", defaults.largeImageKey);
        data.put("largeImageText", defaults.largeImageText);
        data.put("smallImageKey", defaults.smallImageKey);
        data.put("smallImageText", defaults.smallImageText);
        data.put("usePlayerHeadAsSmallImage", defaults.usePlayerHeadAsSmallImage);
        data.put("playerHeadUrlTemplate", defaults.playerHeadUrlTemplate);
        data.put("playerHeadSmallImageText", defaults.playerHeadSmallImageText);
        data.put("button1Label", defaults.button1Label);
        data.put("button1Url", defaults.button1Url);
        data.put("button2Label", defaults.button2Label);
        data.put("button2Url", defaults.button2Url);

        DumperOptions opts = new DumperOptions();
        // Block style writes one key per line instead of a single {...} mapping, which keeps the
        // generated file editable by hand.
        opts.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        opts.setPrettyFlow(true);
        Yaml yaml = new Yaml(opts);

        // newBufferedWriter creates or truncates the file and writes UTF-8.
        try (Writer writer = Files.newBufferedWriter(file))
        {
            yaml.dump(data, writer);
        }
        catch (IOException e)
        {
            System.err.println("[AltaNiaRichPresence] Falha ao escrever config padrão: " + e.getMessage());
        }
    }

    /**
     * Returns the value only when it is already a String; numbers, booleans, null and missing keys
     * all give fallback, with no conversion.
     */
    private static String getString(Map<String,Object> map, String key, String fallback)
    {
        Object value = map.get(key);
        return value instanceof String s ? s : fallback;
    }

    /**
     * YAML true and false load as Boolean, but a quoted 'true' is a String and gives fallback.
     */
    private static boolean getBool(Map<String,Object> map, String key, boolean fallback)
    {
        Object value = map.get(key);
        return value instanceof Boolean b ? b : fallback;
    }

    /**
     * SnakeYAML loads integers too large for int as Long, so they give fallback, as do
     * floating-point values.
     */
    private static int getInt(Map<String,Object> map, String key, int fallback)
    {
        Object value = map.get(key);
        return value instanceof Integer i ? i : fallback;
    }
}
