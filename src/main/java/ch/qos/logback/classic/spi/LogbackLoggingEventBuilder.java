/*
 * Gives logback's classic module a class that implements SLF4J's fluent LoggingEventBuilder, built
 * from a logback Logger and an SLF4J Level. Each builder method returns null and each log overload
 * has an empty body, so nothing passes through it to the logger.
 */
package ch.qos.logback.classic.spi;

import ch.qos.logback.classic.Logger;

import java.util.function.Supplier;

import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.spi.LoggingEventBuilder;

public class LogbackLoggingEventBuilder implements LoggingEventBuilder {

    /**
     * Neither argument is stored, so a builder keeps no logger, level, cause, markers, arguments
     * or key-value pairs between calls.
     */
    public LogbackLoggingEventBuilder(Logger logger, Level level) {

    }

    @Override
    public LoggingEventBuilder setCause(Throwable throwable) {
        return null;
    }

    @Override
    public LoggingEventBuilder addMarker(Marker marker) {
        return null;
    }

    @Override
    public LoggingEventBuilder addArgument(Object o) {
        return null;
    }

    @Override
    public LoggingEventBuilder addArgument(Supplier<Object> supplier) {
        return null;
    }

    @Override
    public LoggingEventBuilder addKeyValue(String key, Object value) {
        return null;
    }

    @Override
    public LoggingEventBuilder addKeyValue(String key, Supplier<Object> value) {
        return null;
    }

    @Override
    public void log(String message) {

    }

    @Override
    public void log(String message, Object arg) {

    }

    @Override
    public void log(String message, Object arg0, Object arg1) {

    }

    @Override
    public void log(String message, Object... args) {

    }

    @Override
    public void log(Supplier<String> messageSupplier) {

    }
}
