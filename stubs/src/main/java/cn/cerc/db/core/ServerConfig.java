package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the cn.cerc framework: reads the settings from application.properties on the
 * classpath; a system property of the same name overrides a setting.
 */
public class ServerConfig {
    private static Properties properties;

    public static synchronized String getProperty(String key, String defaultValue) {
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = ServerConfig.class.getClassLoader().getResourceAsStream("application.properties")) {
                if (in != null)
                    properties.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return System.getProperty(key, properties.getProperty(key, defaultValue));
    }
}
