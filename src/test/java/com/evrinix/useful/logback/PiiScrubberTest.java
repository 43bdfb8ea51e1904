/*
 * Checks that the JSON layout configured through Joran replaces the values of the named MDC keys
 * and event fields with the memento, or with JSON null when no memento is set, while all other
 * values stay as logged. Each test passes layout settings to logOneEvent, which builds the
 * configuration, logs one event and reads the written file back as JSON.
 */
package com.evrinix.useful.logback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;
import org.slf4j.MDC;

public class PiiScrubberTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test method, so each test configures its own context.
     */
    private final LoggerContext context = new LoggerContext();

    @After
    public void clearMdc() {
        // MDC is thread-local and outlives a test, so clearing it stops these entries from
        // reaching the next test.
        MDC.clear();
    }

    /**
     * Configures the context through Joran with a file appender that uses the layout with these
     * settings, then a list appender, logs one event with two MDC entries and returns its JSON.
     */
    private JsonNode logOneEvent(String layoutSettings) throws Exception {
        File out = folder.newFile();
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);
        // The root logger feeds both appenders: FILE writes the layout's JSON, while LIST keeps
        // the raw event for comparison.
        configurator.doConfigure(new ByteArrayInputStream(("<configuration>"
                + "<appender name='FILE' class='ch.qos.logback.core.FileAppender'><file>" + out + "</file>"
                + "<encoder class='ch.qos.logback.core.encoder.LayoutWrappingEncoder'>"
                + "<layout class='com.evrinix.useful.logback.PiiScrubber'>"
                + "<jsonFormatter class='ch.qos.logback.contrib.jackson.JacksonJsonFormatter'/>"
                + "<appendLineSeparator>true</appendLineSeparator>" + layoutSettings
                + "</layout></encoder></appender>"
                + "<appender name='LIST' class='ch.qos.logback.core.read.ListAppender'/>"
                + "<root level='INFO'><appender-ref ref='FILE'/><appender-ref ref='LIST'/></root>"
                + "</configuration>").getBytes(StandardCharsets.UTF_8)));
        // Only "email" is named in the settings, so "request" serves as the untouched control
        // value.
        MDC.put("email", "ann@example.com");
        MDC.put("request", "42");
        context.getLogger("signup").info("welcome, {}", "ann@example.com");
        return new ObjectMapper().readTree(out);
    }

    @Test
    public void namedMdcKeysAndFieldsCarryTheMementoAndTheRestKeepTheirValues() throws Exception {
        JsonNode line = logOneEvent("<field>email</field><field>message</field><memento>[scrubbed]</memento>");

        assertEquals("[scrubbed]", line.path("mdc").path("email").asText());
        assertEquals("[scrubbed]", line.path("message").asText());
        assertEquals("42", line.path("mdc").path("request").asText());
        assertEquals("signup", line.path("logger").asText());
        assertEquals("INFO", line.path("level").asText());
    }

    @Test
    public void withoutMementoTheValueIsNullAndTheEventKeepsItsMdc() throws Exception {
        JsonNode line = logOneEvent("<field>email</field>");

        // isNull only passes if the key is present with a JSON null; a missing key gives a missing
        // node, which fails.
        assertTrue(line.path("mdc").path("email").isNull());
        ListAppender<ILoggingEvent> list =
                (ListAppender<ILoggingEvent>) context.getLogger(Logger.ROOT_LOGGER_NAME).getAppender("LIST");
        // The raw event in LIST still has the address, so scrubbing changes only the written
        // output.
        assertEquals("ann@example.com", list.list.get(0).getMDCPropertyMap().get("email"));
    }
}
