/*
 * Constructing a reader fetches the Properties for its EPathManager constant from a static cache,
 * loading the file on first use. getValue then looks keys up in that shared object, so readers for
 * the same constant see one Properties instance.
 */
package com.cg.cgsw.utilities.resource;

import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the UTF-8 property file that an EPathManager constant names on the class path. Each file
 * is loaded once and shared.
 */
public class ResourceReader implements IResourceReader {

    /**
     * ConcurrentHashMap.computeIfAbsent runs load at most once per constant, even when readers are
     * built on several threads.
     */
    private static final Map<EPathManager, Properties> LOADED = new ConcurrentHashMap<>();

    private final EPathManager file;
    private final Properties properties;

    public ResourceReader(EPathManager file) {
        this.file = file;
        this.properties = LOADED.computeIfAbsent(file, ResourceReader::load);
    }

    @Override
    public String getValue(String key) {
        String value = properties.getProperty(key);
        // A missing key is logged and returned as null.
        if (value == null) {
            Logger.getInstance().error(this, "Key " + key + " missing in " + file.getPath());
        }
        return value;
    }

    private static Properties load(EPathManager file) {
        Properties properties = new Properties();
        try (InputStream in = ResourceReader.class.getClassLoader().getResourceAsStream(file.getPath())) {
            // A missing or unreadable file still yields an empty, cached Properties that is not
            // retried, so every later lookup logs a missing key.
            if (in == null) {
                Logger.getInstance().error(ResourceReader.class, "Property file not found: " + file.getPath());
            } else {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Logger.getInstance().error(ResourceReader.class, "Could not read " + file.getPath(), e);
        }
        return properties;
    }
}
