package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The Java version decides where the menu bar goes (a panel from 1.3 on). */
public class ConfigTest {

    @Test
    public void versionAsFloat() {
        String saved = System.getProperty("java.version");
        try {
            String[][] cases = {{"1.8.0_292", "1.8"}, {"17.0.15", "17.0"}, {"17", "17.0"}, {"21-ea", "21.0"}};
            for (String[] c : cases) {
                System.setProperty("java.version", c[0]);
                assertEquals(c[0], Float.parseFloat(c[1]), Config.javaVersionAsFloat(), 0f);
            }
        } finally {
            System.setProperty("java.version", saved);
        }
    }
}
