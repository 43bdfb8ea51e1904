/*
 * Provides a Logback JSON layout whose behaviour comes at run time from functions in a Clojure
 * namespace, with JsonLayout as the default. Loading the class interns one private Var per
 * overridable operation and then loads the namespace, which may bind any of them. The constructor
 * requires the -init function and keeps the second element of its result as per-instance state.
 * Every overridden call reads its Var afresh and passes this instance as the first argument, so
 * the function can reach state. It then converts the returned Object back to the Java type.
 * setField, setMemento and main have no parent fallback and throw when unbound, while
 * superDoLayout always runs the parent doLayout.
 */
package com.evrinix.useful.logback;

import ch.qos.logback.classic.pattern.ThrowableHandlingConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.contrib.json.JsonFormatter;
import ch.qos.logback.contrib.json.classic.JsonLayout;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;

import clojure.lang.IFn;
import clojure.lang.Numbers;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

// Each method calls the matching function of the Clojure namespace when it is bound,
// otherwise it falls back to JsonLayout.
public class PiiScrubber extends JsonLayout {

    /**
     * Per-instance value taken from the second element of the -init result. It is assigned once in
     * the constructor and never reassigned here. Its meaning belongs to the namespace's functions,
     * which all receive this instance as their first argument and can read it from there.
     */
    public final Object state;

    /**
     * The JsonLayout constructor runs first, and only afterwards is -init checked. So the parent's
     * initialisation has already happened when a missing -init aborts construction.
     */
    public PiiScrubber() {
        super();
        Object _init = PiiScrubber.initVar.isBound() ? initVar.get() : null;
        // A nil binding counts the same as an unbound Var. Either way no instance is produced,
        // because the exception leaves the final state field unassigned and the constructor never
        // completes.
        if (_init == null) {
            throw new UnsupportedOperationException("com.evrinix.useful.logback.pii-scrubber/-init not defined");
        }
        // -init is called with no arguments. It must return an indexed value with at least two
        // elements, such as a two-element vector. RT.nth throws if the result is shorter or cannot
        // be indexed.
        final Object _initReturn = ((IFn) _init).invoke();
        RT.nth(_initReturn, 0);
        // Only the second element is stored. The first element is fetched on the line above and
        // its value is not kept.
        this.state = RT.nth(_initReturn, 1);
    }

    /**
     * Var.internPrivate finds or creates the namespace and the Var, leaving a new Var unbound. The
     * lookups below can therefore meet an unbound Var but never a missing one. The private flag
     * keeps these Vars from being referred into other namespaces.
     */
    private final static Var initVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-init");
    /**
     * Read only by the static main method, which has no JsonLayout fallback and throws when this
     * is unbound.
     */
    private final static Var mainVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-main");
    private final static Var stopVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-stop");
    private final static Var getTimestampFormatTimezoneIdVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getTimestampFormatTimezoneId");
    private final static Var addTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addTimestamp");
    private final static Var setIncludeMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeMessage");
    private final static Var isIncludeLevelVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeLevel");
    private final static Var getFileHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getFileHeader");
    private final static Var addMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addMap");
    private final static Var setIncludeLoggerNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeLoggerName");
    private final static Var setIncludeLevelVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeLevel");
    private final static Var getStatusManagerVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getStatusManager");
    private final static Var setFileHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setFileHeader");
    private final static Var getPresentationFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getPresentationFooter");
    private final static Var getThrowableProxyConverterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getThrowableProxyConverter");
    private final static Var setIncludeTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeTimestamp");
    private final static Var setIncludeContextNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeContextName");
    private final static Var setContextVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setContext");
    private final static Var isIncludeThreadNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeThreadName");
    private final static Var isIncludeMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeMessage");
    private final static Var toStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toString");
    private final static Var isIncludeExceptionVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeException");
    private final static Var getContentTypeVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getContentType");
    private final static Var getTimestampFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getTimestampFormat");
    private final static Var setPresentationHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setPresentationHeader");
    /**
     * -setField and -setMemento back Java methods that contain no super call, so these two Vars
     * must be bound before those methods can succeed.
     */
    private final static Var setFieldVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setField");
    private final static Var setJsonFormatterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setJsonFormatter");
    private final static Var isStartedVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isStarted");
    private final static Var startVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-start");
    private final static Var isAppendLineSeparatorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isAppendLineSeparator");
    private final static Var getFileFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getFileFooter");
    private final static Var getPresentationHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getPresentationHeader");
    /**
     * The shared -addInfo function serves both addInfo overloads whenever the arity-specific Vars
     * are unbound. It is called with (this, msg) from one overload and (this, msg, ex) from the
     * other, so it must accept both arities.
     */
    private final static Var addInfoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo");
    private final static Var getContextVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getContext");
    private final static Var setMementoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setMemento");
    private final static Var isIncludeLoggerNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeLoggerName");
    private final static Var setThrowableProxyConverterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setThrowableProxyConverter");
    private final static Var formatTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-formatTimestamp");
    private final static Var doLayoutVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-doLayout");
    private final static Var toJsonMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toJsonMap");
    private final static Var getDeclaredOriginVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getDeclaredOrigin");
    private final static Var setAppendLineSeparatorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setAppendLineSeparator");
    private final static Var setIncludeFormattedMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeFormattedMessage");
    private final static Var cloneVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-clone");
    private final static Var addStatusVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addStatus");
    private final static Var setPresentationFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setPresentationFooter");
    private final static Var isIncludeFormattedMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeFormattedMessage");
    private final static Var hashCodeVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-hashCode");
    /**
     * Backs add(String, boolean, String, Map). The boolean argument reaches the function boxed,
     * like every primitive boolean passed through these Vars.
     */
    private final static Var addVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-add");
    private final static Var setIncludeThreadNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeThreadName");
    private final static Var addThrowableInfoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addThrowableInfo");
    private final static Var setTimestampFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setTimestampFormat");
    private final static Var setIncludeMDCVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeMDC");
    /**
     * The shared -addError Var, tried after -addError-String or -addError-String-Throwable
     * depending on which overload is called.
     */
    private final static Var addErrorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError");
    private final static Var addCustomDataToJsonMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addCustomDataToJsonMap");
    private final static Var setFileFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setFileFooter");
    private final static Var isIncludeTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeTimestamp");
    private final static Var setTimestampFormatTimezoneIdVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setTimestampFormatTimezoneId");
    private final static Var equalsVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-equals");
    private final static Var isIncludeMDCVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeMDC");
    private final static Var setIncludeExceptionVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeException");
    private final static Var getJsonFormatterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getJsonFormatter");
    private final static Var formatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-format");
    /**
     * The shared -addWarn Var. Like -addInfo and -addError, it must accept calls both with and
     * without the Throwable.
     */
    private final static Var addWarnVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn");
    private final static Var isIncludeContextNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeContextName");
    private final static Var createDateFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-createDateFormat");
    /**
     * Arity-specific Vars carry the Java parameter types joined by dashes after the method name.
     * Each one is consulted before the shared Var of the same method.
     */
    private final static Var addInfoStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo-String-Throwable");
    private final static Var addInfoStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo-String");
    /**
     * Consulted before -toJsonMap. Binding both means -toJsonMap is never reached from
     * toJsonMap(ILoggingEvent).
     */
    private final static Var toJsonMapILoggingEventVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toJsonMap-ILoggingEvent");
    private final static Var addErrorStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError-String-Throwable");
    private final static Var addErrorStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError-String");
    private final static Var addWarnStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn-String");
    private final static Var addWarnStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn-String-Throwable");

    // Loads the Clojure namespace that implements the methods, after the vars above are interned.
    static {
        try {
            // The resource path uses underscores where the namespace name uses dashes, following
            // Clojure's mapping of namespace names to file paths. The lookup goes through this
            // class, so the class's loader finds the source or compiled namespace.
            Util.loadWithClass("/com/evrinix/useful/logback/pii_scrubber", PiiScrubber.class);
        } catch (Exception e) {
            // sneakyThrow rethrows the checked exception without a throws clause. Escaping a
            // static initialiser, it fails class initialisation, and later attempts to use
            // PiiScrubber then raise NoClassDefFoundError.
            throw Util.sneakyThrow(e);
        }
    }

    
    public void setAppendLineSeparator(boolean appendLineSeparator) {
        // isBound is checked before get. Reading an unbound Var returns its Unbound placeholder
        // rather than null, which would slip past the null test and fail only when invoked.
        Object _setAppendLineSeparatorBinding = setAppendLineSeparatorVar.isBound() ? setAppendLineSeparatorVar.get() : null;
        // Only a null value takes the fallback. A bound Var whose value is not an IFn fails here
        // with ClassCastException instead of reaching the parent. The boolean reaches the function
        // as the shared Boolean.TRUE or Boolean.FALSE instance.
        if (_setAppendLineSeparatorBinding != null)
            ((IFn) _setAppendLineSeparatorBinding).invoke(this, appendLineSeparator ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setAppendLineSeparator(appendLineSeparator);
    }

    
    /**
     * When the Var is bound, the parent setter is skipped entirely. For example, with
     * -setIncludeMessage bound and -isIncludeMessage unbound, setIncludeMessage(false) leaves
     * isIncludeMessage() returning whatever JsonLayout already held, unless the function stores
     * the flag where the parent reads it.
     */
    public void setIncludeMessage(boolean includeMessage) {
        Object _setIncludeMessageBinding = setIncludeMessageVar.isBound() ? setIncludeMessageVar.get() : null;
        if (_setIncludeMessageBinding != null)
            ((IFn) _setIncludeMessageBinding).invoke(this, includeMessage ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeMessage(includeMessage);
    }

    
    public String getTimestampFormatTimezoneId() {
        Object _getTimestampFormatTimezoneIdBinding = getTimestampFormatTimezoneIdVar.isBound() ? getTimestampFormatTimezoneIdVar.get() : null;
        // The result is cast to String. A nil result comes back as null, and any non-String value
        // throws ClassCastException.
        if (_getTimestampFormatTimezoneIdBinding != null)
            return (String) ((IFn) _getTimestampFormatTimezoneIdBinding).invoke(this);
        return super.getTimestampFormatTimezoneId();
    }

    
    public void setTimestampFormat(String timestampFormat) {
        Object _setTimestampFormatBinding = setTimestampFormatVar.isBound() ? setTimestampFormatVar.get() : null;
        // The string passes through unchanged, including null. Whether and how a format is
        // validated is left to the function or the parent.
        if (_setTimestampFormatBinding != null)
            ((IFn) _setTimestampFormatBinding).invoke(this, timestampFormat);
        else
            super.setTimestampFormat(timestampFormat);
    }

    
    public void addInfo(String msg, Throwable ex) {
        Object _addInfoStringThrowableBinding = addInfoStringThrowableVar.isBound() ? addInfoStringThrowableVar.get() : null;
        // Lookup order is -addInfo-String-Throwable, then the shared -addInfo, then the parent.
        // The first one found handles the call alone.
        if (_addInfoStringThrowableBinding != null) {
            ((IFn) _addInfoStringThrowableBinding).invoke(this, msg, ex);
            // Returning here keeps the shared function and the parent from recording the same
            // message a second time.
            return;
        }
        Object _addInfoBinding = addInfoVar.isBound() ? addInfoVar.get() : null;
        if (_addInfoBinding != null) {
            ((IFn) _addInfoBinding).invoke(this, msg, ex);
            return;
        }
        // Reached only when both Vars are unbound or hold null.
        super.addInfo(msg, ex);
    }

    
    /**
     * The map and event are handed over as the same references the caller holds. Entries the
     * function puts into map are therefore visible to the caller, and nothing is returned.
     */
    public void addCustomDataToJsonMap(Map map, ILoggingEvent event) {
        Object _addCustomDataToJsonMapBinding = addCustomDataToJsonMapVar.isBound() ? addCustomDataToJsonMapVar.get() : null;
        if (_addCustomDataToJsonMapBinding != null)
            ((IFn) _addCustomDataToJsonMapBinding).invoke(this, map, event);
        else
            super.addCustomDataToJsonMap(map, event);
    }

    
    public String formatTimestamp(long timestamp) {
        Object _formatTimestampBinding = formatTimestampVar.isBound() ? formatTimestampVar.get() : null;
        // The primitive long is boxed with Numbers.num, so 1000L arrives as a java.lang.Long of
        // 1000. The result must be a String or nil, or the cast throws.
        if (_formatTimestampBinding != null)
            return (String) ((IFn) _formatTimestampBinding).invoke(this, Numbers.num(timestamp));
        return super.formatTimestamp(timestamp);
    }

    
    public void setPresentationHeader(String header) {
        Object _setPresentationHeaderBinding = setPresentationHeaderVar.isBound() ? setPresentationHeaderVar.get() : null;
        // Headers and footers pass through as given, null included. The matching getter delegates
        // through its own Var, so binding only one side splits where the value lives.
        if (_setPresentationHeaderBinding != null)
            ((IFn) _setPresentationHeaderBinding).invoke(this, header);
        else
            super.setPresentationHeader(header);
    }

    
    public void setPresentationFooter(String footer) {
        Object _setPresentationFooterBinding = setPresentationFooterVar.isBound() ? setPresentationFooterVar.get() : null;
        if (_setPresentationFooterBinding != null)
            ((IFn) _setPresentationFooterBinding).invoke(this, footer);
        else
            super.setPresentationFooter(footer);
    }

    
    public void setFileFooter(String footer) {
        Object _setFileFooterBinding = setFileFooterVar.isBound() ? setFileFooterVar.get() : null;
        if (_setFileFooterBinding != null)
            ((IFn) _setFileFooterBinding).invoke(this, footer);
        else
            super.setFileFooter(footer);
    }

    
    /**
     * Four-argument hook: fieldName, value and map pass as references and field is boxed to a
     * Boolean. Whatever the function returns is discarded.
     */
    public void add(String fieldName, boolean field, String value, Map map) {
        Object _addBinding = addVar.isBound() ? addVar.get() : null;
        if (_addBinding != null)
            ((IFn) _addBinding).invoke(this, fieldName, field ? Boolean.TRUE : Boolean.FALSE, value, map);
        else
            super.add(fieldName, field, value, map);
    }

    
    public void setIncludeLevel(boolean includeLevel) {
        Object _setIncludeLevelBinding = setIncludeLevelVar.isBound() ? setIncludeLevelVar.get() : null;
        if (_setIncludeLevelBinding != null)
            ((IFn) _setIncludeLevelBinding).invoke(this, includeLevel ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeLevel(includeLevel);
    }

    
    public void setIncludeFormattedMessage(boolean includeFormattedMessage) {
        Object _setIncludeFormattedMessageBinding = setIncludeFormattedMessageVar.isBound() ? setIncludeFormattedMessageVar.get() : null;
        if (_setIncludeFormattedMessageBinding != null)
            ((IFn) _setIncludeFormattedMessageBinding).invoke(this, includeFormattedMessage ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeFormattedMessage(includeFormattedMessage);
    }

    
    /**
     * The result is cast to Boolean and then unboxed. A nil result throws NullPointerException,
     * and a non-Boolean such as a number throws ClassCastException, even though Clojure would
     * treat both as truthy or falsy.
     */
    public boolean equals(Object other) {
        Object _equalsBinding = equalsVar.isBound() ? equalsVar.get() : null;
        if (_equalsBinding != null)
            return ((Boolean) ((IFn) _equalsBinding).invoke(this, other)).booleanValue();
        // With no binding, equality is whatever JsonLayout inherits. -equals and -hashCode are
        // looked up independently, so binding only one of them can break the rule that equal
        // objects share a hash code.
        return super.equals(other);
    }

    
    public String getFileHeader() {
        Object _getFileHeaderBinding = getFileHeaderVar.isBound() ? getFileHeaderVar.get() : null;
        if (_getFileHeaderBinding != null)
            return (String) ((IFn) _getFileHeaderBinding).invoke(this);
        return super.getFileHeader();
    }

    
    public Object clone() {
        Object _cloneBinding = cloneVar.isBound() ? cloneVar.get() : null;
        // The function's result is returned as is, with no cast or check that it is a PiiScrubber.
        if (_cloneBinding != null)
            return ((IFn) _cloneBinding).invoke(this);
        try {
            // The parent's clone may throw the checked CloneNotSupportedException, which this
            // signature does not declare.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // sneakyThrow lets that checked exception propagate unchanged even though clone
            // declares no throws clause.
            throw Util.sneakyThrow(e);
        }
    }

    
    public void setIncludeException(boolean includeException) {
        Object _setIncludeExceptionBinding = setIncludeExceptionVar.isBound() ? setIncludeExceptionVar.get() : null;
        if (_setIncludeExceptionBinding != null)
            ((IFn) _setIncludeExceptionBinding).invoke(this, includeException ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeException(includeException);
    }

    
    public boolean isAppendLineSeparator() {
        Object _isAppendLineSeparatorBinding = isAppendLineSeparatorVar.isBound() ? isAppendLineSeparatorVar.get() : null;
        // The result must be a Boolean; nil or another type fails during unboxing or the cast, as
        // in the other boolean getters.
        if (_isAppendLineSeparatorBinding != null)
            return ((Boolean) ((IFn) _isAppendLineSeparatorBinding).invoke(this)).booleanValue();
        return super.isAppendLineSeparator();
    }

    
    public void setThrowableProxyConverter(ThrowableHandlingConverter throwableProxyConverter) {
        Object _setThrowableProxyConverterBinding = setThrowableProxyConverterVar.isBound() ? setThrowableProxyConverterVar.get() : null;
        // The converter is passed by reference, and the function's return value is discarded.
        if (_setThrowableProxyConverterBinding != null)
            ((IFn) _setThrowableProxyConverterBinding).invoke(this, throwableProxyConverter);
        else
            super.setThrowableProxyConverter(throwableProxyConverter);
    }

    
    /**
     * -isStarted and -start are separate Vars. If only -start is bound, start() skips the parent
     * start, and isStarted() keeps reporting the parent's flag unless the function updates it.
     */
    public boolean isStarted() {
        Object _isStartedBinding = isStartedVar.isBound() ? isStartedVar.get() : null;
        if (_isStartedBinding != null)
            return ((Boolean) ((IFn) _isStartedBinding).invoke(this)).booleanValue();
        return super.isStarted();
    }

    
    /**
     * A bound -start fully replaces the parent start. Any initialisation the parent performs there
     * is skipped unless the function arranges it some other way.
     */
    public void start() {
        Object _startBinding = startVar.isBound() ? startVar.get() : null;
        if (_startBinding != null)
            ((IFn) _startBinding).invoke(this);
        else
            super.start();
    }

    
    public void addInfo(String msg) {
        Object _addInfoStringBinding = addInfoStringVar.isBound() ? addInfoStringVar.get() : null;
        // Lookup order is -addInfo-String, then the shared -addInfo with (this, msg), then the
        // parent.
        if (_addInfoStringBinding != null) {
            ((IFn) _addInfoStringBinding).invoke(this, msg);
            return;
        }
        Object _addInfoBinding = addInfoVar.isBound() ? addInfoVar.get() : null;
        if (_addInfoBinding != null) {
            ((IFn) _addInfoBinding).invoke(this, msg);
            return;
        }
        super.addInfo(msg);
    }

    
    public void setJsonFormatter(JsonFormatter jsonFormatter) {
        Object _setJsonFormatterBinding = setJsonFormatterVar.isBound() ? setJsonFormatterVar.get() : null;
        // The formatter is handed over by reference. getJsonFormatter goes through its own Var, so
        // binding only the setter leaves the parent getter returning its previous formatter.
        if (_setJsonFormatterBinding != null)
            ((IFn) _setJsonFormatterBinding).invoke(this, jsonFormatter);
        else
            super.setJsonFormatter(jsonFormatter);
    }

    
    public boolean isIncludeFormattedMessage() {
        Object _isIncludeFormattedMessageBinding = isIncludeFormattedMessageVar.isBound() ? isIncludeFormattedMessageVar.get() : null;
        // Same boolean rule as the other getters: the function must return a Boolean, not nil.
        if (_isIncludeFormattedMessageBinding != null)
            return ((Boolean) ((IFn) _isIncludeFormattedMessageBinding).invoke(this)).booleanValue();
        return super.isIncludeFormattedMessage();
    }

    
    public void setContext(Context context) {
        Object _setContextBinding = setContextVar.isBound() ? setContextVar.get() : null;
        // A bound -setContext skips the parent setter. getContext, getStatusManager and the status
        // methods then see the context only if their own Vars are bound and consult wherever the
        // function stored it.
        if (_setContextBinding != null)
            ((IFn) _setContextBinding).invoke(this, context);
        else
            super.setContext(context);
    }

    
    public int hashCode() {
        Object _hashCodeBinding = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        // The result is cast to Number and narrowed with intValue, so a Long keeps only its low 32
        // bits. For example, 4294967297 (2^32 + 1) becomes 1.
        if (_hashCodeBinding != null)
            return ((Number) ((IFn) _hashCodeBinding).invoke(this)).intValue();
        return super.hashCode();
    }

    
    public boolean isIncludeTimestamp() {
        Object _isIncludeTimestampBinding = isIncludeTimestampVar.isBound() ? isIncludeTimestampVar.get() : null;
        if (_isIncludeTimestampBinding != null)
            return ((Boolean) ((IFn) _isIncludeTimestampBinding).invoke(this)).booleanValue();
        return super.isIncludeTimestamp();
    }

    
    public Context getContext() {
        Object _getContextBinding = getContextVar.isBound() ? getContextVar.get() : null;
        // The cast to Context accepts nil as null. Any other type throws ClassCastException.
        if (_getContextBinding != null)
            return (Context) ((IFn) _getContextBinding).invoke(this);
        return super.getContext();
    }

    
    public void setIncludeMDC(boolean includeMDC) {
        Object _setIncludeMDCBinding = setIncludeMDCVar.isBound() ? setIncludeMDCVar.get() : null;
        // Boxed to Boolean.TRUE or Boolean.FALSE before the call. The parent setter runs only when
        // the Var is unbound or null.
        if (_setIncludeMDCBinding != null)
            ((IFn) _setIncludeMDCBinding).invoke(this, includeMDC ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeMDC(includeMDC);
    }

    
    public void setIncludeThreadName(boolean includeThreadName) {
        Object _setIncludeThreadNameBinding = setIncludeThreadNameVar.isBound() ? setIncludeThreadNameVar.get() : null;
        if (_setIncludeThreadNameBinding != null)
            ((IFn) _setIncludeThreadNameBinding).invoke(this, includeThreadName ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeThreadName(includeThreadName);
    }

    
    /**
     * Falls back to the parent's flag only when -isIncludeThreadName is unbound. A bound function
     * alone decides the answer.
     */
    public boolean isIncludeThreadName() {
        Object _isIncludeThreadNameBinding = isIncludeThreadNameVar.isBound() ? isIncludeThreadNameVar.get() : null;
        if (_isIncludeThreadNameBinding != null)
            return ((Boolean) ((IFn) _isIncludeThreadNameBinding).invoke(this)).booleanValue();
        return super.isIncludeThreadName();
    }

    
    public void addWarn(String msg) {
        Object _addWarnStringBinding = addWarnStringVar.isBound() ? addWarnStringVar.get() : null;
        // Lookup order is -addWarn-String, then the shared -addWarn with (this, msg), then the
        // parent.
        if (_addWarnStringBinding != null) {
            ((IFn) _addWarnStringBinding).invoke(this, msg);
            return;
        }
        Object _addWarnBinding = addWarnVar.isBound() ? addWarnVar.get() : null;
        if (_addWarnBinding != null) {
            ((IFn) _addWarnBinding).invoke(this, msg);
            return;
        }
        super.addWarn(msg);
    }

    
    /**
     * As with start, a bound -stop replaces the parent stop completely, and isStarted is
     * unaffected unless its own Var is bound.
     */
    public void stop() {
        Object _stopBinding = stopVar.isBound() ? stopVar.get() : null;
        if (_stopBinding != null)
            ((IFn) _stopBinding).invoke(this);
        else
            super.stop();
    }

    
    public void setTimestampFormatTimezoneId(String timestampFormatTimezoneId) {
        Object _setTimestampFormatTimezoneIdBinding = setTimestampFormatTimezoneIdVar.isBound() ? setTimestampFormatTimezoneIdVar.get() : null;
        // The zone id passes through as given. The parent's handling of null or unknown ids
        // applies only on the fallback path.
        if (_setTimestampFormatTimezoneIdBinding != null)
            ((IFn) _setTimestampFormatTimezoneIdBinding).invoke(this, timestampFormatTimezoneId);
        else
            super.setTimestampFormatTimezoneId(timestampFormatTimezoneId);
    }

    
    public String format(Date date, DateFormat dateFormat) {
        Object _formatBinding = formatVar.isBound() ? formatVar.get() : null;
        // Both the date and the DateFormat reach the function as the caller's references. The
        // result must be a String or nil.
        if (_formatBinding != null)
            return (String) ((IFn) _formatBinding).invoke(this, date, dateFormat);
        return super.format(date, dateFormat);
    }

    
    public String getPresentationHeader() {
        Object _getPresentationHeaderBinding = getPresentationHeaderVar.isBound() ? getPresentationHeaderVar.get() : null;
        if (_getPresentationHeaderBinding != null)
            return (String) ((IFn) _getPresentationHeaderBinding).invoke(this);
        return super.getPresentationHeader();
    }

    
    /**
     * Read through its own Var, independent of -setTimestampFormat, so both Vars should agree on
     * where the format is kept.
     */
    public String getTimestampFormat() {
        Object _getTimestampFormatBinding = getTimestampFormatVar.isBound() ? getTimestampFormatVar.get() : null;
        if (_getTimestampFormatBinding != null)
            return (String) ((IFn) _getTimestampFormatBinding).invoke(this);
        return super.getTimestampFormat();
    }

    
    public void setIncludeLoggerName(boolean includeLoggerName) {
        Object _setIncludeLoggerNameBinding = setIncludeLoggerNameVar.isBound() ? setIncludeLoggerNameVar.get() : null;
        if (_setIncludeLoggerNameBinding != null)
            ((IFn) _setIncludeLoggerNameBinding).invoke(this, includeLoggerName ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeLoggerName(includeLoggerName);
    }

    
    public void addThrowableInfo(String fieldName, boolean field, ILoggingEvent event, Map map) {
        Object _addThrowableInfoBinding = addThrowableInfoVar.isBound() ? addThrowableInfoVar.get() : null;
        // The event and map are handed over by reference and field is boxed to a Boolean. The
        // parent version runs only when the Var is unbound or null.
        if (_addThrowableInfoBinding != null)
            ((IFn) _addThrowableInfoBinding).invoke(this, fieldName, field ? Boolean.TRUE : Boolean.FALSE, event, map);
        else
            super.addThrowableInfo(fieldName, field, event, map);
    }

    
    public void setIncludeContextName(boolean includeContextName) {
        Object _setIncludeContextNameBinding = setIncludeContextNameVar.isBound() ? setIncludeContextNameVar.get() : null;
        if (_setIncludeContextNameBinding != null)
            ((IFn) _setIncludeContextNameBinding).invoke(this, includeContextName ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeContextName(includeContextName);
    }

    
    public void addTimestamp(String key, boolean field, long timestamp, Map map) {
        Object _addTimestampBinding = addTimestampVar.isBound() ? addTimestampVar.get() : null;
        // Two primitives are boxed here: field to a Boolean and timestamp to a Long through
        // Numbers.num. key and map pass unchanged.
        if (_addTimestampBinding != null)
            ((IFn) _addTimestampBinding).invoke(this, key, field ? Boolean.TRUE : Boolean.FALSE, Numbers.num(timestamp), map);
        else
            super.addTimestamp(key, field, timestamp, map);
    }

    
    public void addWarn(String msg, Throwable ex) {
        Object _addWarnStringThrowableBinding = addWarnStringThrowableVar.isBound() ? addWarnStringThrowableVar.get() : null;
        // Lookup order is -addWarn-String-Throwable, then the shared -addWarn with (this, msg,
        // ex), then the parent.
        if (_addWarnStringThrowableBinding != null) {
            ((IFn) _addWarnStringThrowableBinding).invoke(this, msg, ex);
            return;
        }
        // The shared Var is checked only when the arity-specific one is unbound or null, so the
        // same message never reaches two handlers.
        Object _addWarnBinding = addWarnVar.isBound() ? addWarnVar.get() : null;
        if (_addWarnBinding != null) {
            ((IFn) _addWarnBinding).invoke(this, msg, ex);
            return;
        }
        super.addWarn(msg, ex);
    }

    
    public String getPresentationFooter() {
        Object _getPresentationFooterBinding = getPresentationFooterVar.isBound() ? getPresentationFooterVar.get() : null;
        if (_getPresentationFooterBinding != null)
            return (String) ((IFn) _getPresentationFooterBinding).invoke(this);
        return super.getPresentationFooter();
    }

    
    public boolean isIncludeMessage() {
        Object _isIncludeMessageBinding = isIncludeMessageVar.isBound() ? isIncludeMessageVar.get() : null;
        // The Boolean result is unboxed. A nil result throws NullPointerException instead of
        // meaning false.
        if (_isIncludeMessageBinding != null)
            return ((Boolean) ((IFn) _isIncludeMessageBinding).invoke(this)).booleanValue();
        return super.isIncludeMessage();
    }

    
    public boolean isIncludeLoggerName() {
        Object _isIncludeLoggerNameBinding = isIncludeLoggerNameVar.isBound() ? isIncludeLoggerNameVar.get() : null;
        if (_isIncludeLoggerNameBinding != null)
            return ((Boolean) ((IFn) _isIncludeLoggerNameBinding).invoke(this)).booleanValue();
        return super.isIncludeLoggerName();
    }

    
    public String getFileFooter() {
        Object _getFileFooterBinding = getFileFooterVar.isBound() ? getFileFooterVar.get() : null;
        if (_getFileFooterBinding != null)
            return (String) ((IFn) _getFileFooterBinding).invoke(this);
        return super.getFileFooter();
    }

    
    public DateFormat createDateFormat(String timestampFormat) {
        Object _createDateFormatBinding = createDateFormatVar.isBound() ? createDateFormatVar.get() : null;
        // The DateFormat cast accepts nil. The caller then receives null, and any formatting that
        // uses it fails later.
        if (_createDateFormatBinding != null)
            return (DateFormat) ((IFn) _createDateFormatBinding).invoke(this, timestampFormat);
        return super.createDateFormat(timestampFormat);
    }

    
    /**
     * The lookup order is -toJsonMap-ILoggingEvent, then the shared -toJsonMap, then JsonLayout.
     */
    public Map toJsonMap(ILoggingEvent event) {
        // Both functions receive (this, event). The result is cast to java.util.Map, so a Clojure
        // persistent map is accepted, nil becomes null, and any other value throws
        // ClassCastException.
        Object _toJsonMapILoggingEventBinding = toJsonMapILoggingEventVar.isBound() ? toJsonMapILoggingEventVar.get() : null;
        if (_toJsonMapILoggingEventBinding != null)
            return (Map) ((IFn) _toJsonMapILoggingEventBinding).invoke(this, event);
        Object _toJsonMapBinding = toJsonMapVar.isBound() ? toJsonMapVar.get() : null;
        if (_toJsonMapBinding != null)
            return (Map) ((IFn) _toJsonMapBinding).invoke(this, event);
        return super.toJsonMap(event);
    }

    
    public JsonFormatter getJsonFormatter() {
        Object _getJsonFormatterBinding = getJsonFormatterVar.isBound() ? getJsonFormatterVar.get() : null;
        // The formatter the parent doLayout uses may come from here when -getJsonFormatter is
        // bound. That only happens if the parent reaches it through this overridable getter, which
        // cannot be seen from this class.
        if (_getJsonFormatterBinding != null)
            return (JsonFormatter) ((IFn) _getJsonFormatterBinding).invoke(this);
        return super.getJsonFormatter();
    }

    
    public boolean isIncludeMDC() {
        Object _isIncludeMDCBinding = isIncludeMDCVar.isBound() ? isIncludeMDCVar.get() : null;
        if (_isIncludeMDCBinding != null)
            return ((Boolean) ((IFn) _isIncludeMDCBinding).invoke(this)).booleanValue();
        return super.isIncludeMDC();
    }

    
    public StatusManager getStatusManager() {
        Object _getStatusManagerBinding = getStatusManagerVar.isBound() ? getStatusManagerVar.get() : null;
        // A bound function fully decides which StatusManager callers get. A nil return comes back
        // as null.
        if (_getStatusManagerBinding != null)
            return (StatusManager) ((IFn) _getStatusManagerBinding).invoke(this);
        return super.getStatusManager();
    }

    
    public void setFileHeader(String header) {
        Object _setFileHeaderBinding = setFileHeaderVar.isBound() ? setFileHeaderVar.get() : null;
        // The value passes through as given, and the function's return value is discarded.
        if (_setFileHeaderBinding != null)
            ((IFn) _setFileHeaderBinding).invoke(this, header);
        else
            super.setFileHeader(header);
    }

    
    public String toString() {
        Object _toStringBinding = toStringVar.isBound() ? toStringVar.get() : null;
        // A nil result gives a null string, which string concatenation would print as "null".
        if (_toStringBinding != null)
            return (String) ((IFn) _toStringBinding).invoke(this);
        return super.toString();
    }

    
    public String doLayout(ILoggingEvent event) {
        Object _doLayoutBinding = doLayoutVar.isBound() ? doLayoutVar.get() : null;
        // A bound -doLayout replaces the whole parent rendering for every event. The function can
        // still reach the parent rendering through superDoLayout.
        if (_doLayoutBinding != null)
            return (String) ((IFn) _doLayoutBinding).invoke(this, event);
        return super.doLayout(event);
    }

    
    public boolean isIncludeContextName() {
        Object _isIncludeContextNameBinding = isIncludeContextNameVar.isBound() ? isIncludeContextNameVar.get() : null;
        if (_isIncludeContextNameBinding != null)
            return ((Boolean) ((IFn) _isIncludeContextNameBinding).invoke(this)).booleanValue();
        return super.isIncludeContextName();
    }

    
    public ThrowableHandlingConverter getThrowableProxyConverter() {
        Object _getThrowableProxyConverterBinding = getThrowableProxyConverterVar.isBound() ? getThrowableProxyConverterVar.get() : null;
        // The converter returned by the function is cast without further checks. nil becomes null.
        if (_getThrowableProxyConverterBinding != null)
            return (ThrowableHandlingConverter) ((IFn) _getThrowableProxyConverterBinding).invoke(this);
        return super.getThrowableProxyConverter();
    }

    
    public void addStatus(Status status) {
        Object _addStatusBinding = addStatusVar.isBound() ? addStatusVar.get() : null;
        // A bound -addStatus receives every status this method is given. addInfo, addWarn and
        // addError go through their own Vars first and do not pass through here from this class.
        if (_addStatusBinding != null)
            ((IFn) _addStatusBinding).invoke(this, status);
        else
            super.addStatus(status);
    }

    
    public void addError(String msg, Throwable ex) {
        Object _addErrorStringThrowableBinding = addErrorStringThrowableVar.isBound() ? addErrorStringThrowableVar.get() : null;
        // Lookup order is -addError-String-Throwable, then the shared -addError with (this, msg,
        // ex), then the parent.
        if (_addErrorStringThrowableBinding != null) {
            ((IFn) _addErrorStringThrowableBinding).invoke(this, msg, ex);
            return;
        }
        Object _addErrorBinding = addErrorVar.isBound() ? addErrorVar.get() : null;
        if (_addErrorBinding != null) {
            ((IFn) _addErrorBinding).invoke(this, msg, ex);
            return;
        }
        super.addError(msg, ex);
    }

    
    public void addError(String msg) {
        Object _addErrorStringBinding = addErrorStringVar.isBound() ? addErrorStringVar.get() : null;
        // Lookup order is -addError-String, then the shared -addError with (this, msg), then the
        // parent.
        if (_addErrorStringBinding != null) {
            ((IFn) _addErrorStringBinding).invoke(this, msg);
            return;
        }
        Object _addErrorBinding = addErrorVar.isBound() ? addErrorVar.get() : null;
        if (_addErrorBinding != null) {
            ((IFn) _addErrorBinding).invoke(this, msg);
            return;
        }
        super.addError(msg);
    }

    
    public void addMap(String key, boolean field, Map mapValue, Map map) {
        Object _addMapBinding = addMapVar.isBound() ? addMapVar.get() : null;
        // mapValue and map both pass by reference and field is boxed to a Boolean. The function
        // decides whether and how mapValue is merged into map.
        if (_addMapBinding != null)
            ((IFn) _addMapBinding).invoke(this, key, field ? Boolean.TRUE : Boolean.FALSE, mapValue, map);
        else
            super.addMap(key, field, mapValue, map);
    }

    
    public boolean isIncludeLevel() {
        Object _isIncludeLevelBinding = isIncludeLevelVar.isBound() ? isIncludeLevelVar.get() : null;
        if (_isIncludeLevelBinding != null)
            return ((Boolean) ((IFn) _isIncludeLevelBinding).invoke(this)).booleanValue();
        return super.isIncludeLevel();
    }

    
    public boolean isIncludeException() {
        Object _isIncludeExceptionBinding = isIncludeExceptionVar.isBound() ? isIncludeExceptionVar.get() : null;
        // Must return a Boolean. With no binding, the parent's setting is returned.
        if (_isIncludeExceptionBinding != null)
            return ((Boolean) ((IFn) _isIncludeExceptionBinding).invoke(this)).booleanValue();
        return super.isIncludeException();
    }

    
    public void setIncludeTimestamp(boolean includeTimestamp) {
        Object _setIncludeTimestampBinding = setIncludeTimestampVar.isBound() ? setIncludeTimestampVar.get() : null;
        if (_setIncludeTimestampBinding != null)
            ((IFn) _setIncludeTimestampBinding).invoke(this, includeTimestamp ? Boolean.TRUE : Boolean.FALSE);
        else
            super.setIncludeTimestamp(includeTimestamp);
    }

    
    public String getContentType() {
        Object _getContentTypeBinding = getContentTypeVar.isBound() ? getContentTypeVar.get() : null;
        // A bound function overrides the content type reported for this layout. A nil result is
        // returned as null.
        if (_getContentTypeBinding != null)
            return (String) ((IFn) _getContentTypeBinding).invoke(this);
        return super.getContentType();
    }

    
    public Object getDeclaredOrigin() {
        Object _getDeclaredOriginBinding = getDeclaredOriginVar.isBound() ? getDeclaredOriginVar.get() : null;
        // Returned as an Object with no cast, so any value the function gives, nil included,
        // reaches the caller unchanged.
        if (_getDeclaredOriginBinding != null)
            return ((IFn) _getDeclaredOriginBinding).invoke(this);
        return super.getDeclaredOrigin();
    }

    /**
     * Unlike the delegating methods, this one has no parent call to fall back on. An unbound or
     * null -setField makes every call fail with UnsupportedOperationException, and the function's
     * return value is discarded.
     */
    public void setField(final String value) {
        final Object _setFieldBinding = PiiScrubber.setFieldVar.isBound() ? PiiScrubber.setFieldVar.get() : null;
        if (null == _setFieldBinding) {
            throw new UnsupportedOperationException("setField (com.evrinix.useful.logback.pii-scrubber/-setField not defined?)");
        }
        ((IFn) _setFieldBinding).invoke(this, value);
    }

    /**
     * Same contract as setField: -setMemento must be bound, it receives (this, memento), and its
     * result is ignored.
     */
    public void setMemento(final String memento) {
        final Object _setMementoBinding = PiiScrubber.setMementoVar.isBound() ? PiiScrubber.setMementoVar.get() : null;
        if (null == _setMementoBinding) {
            throw new UnsupportedOperationException("setMemento (com.evrinix.useful.logback.pii-scrubber/-setMemento not defined?)");
        }
        ((IFn) _setMementoBinding).invoke(this, memento);
    }

    /**
     * Always runs JsonLayout's doLayout and never consults -doLayout. A bound -doLayout function
     * that called doLayout on this instance would re-enter itself, but it can call this method to
     * reuse the parent rendering.
     */
    public String superDoLayout(ILoggingEvent event) {
        return super.doLayout(event);
    }

    /**
     * The arguments are spread as separate function arguments by applyTo. For example, {"a", "b"}
     * calls -main with two strings. An empty array gives a null seq, so -main is called with no
     * arguments.
     */
    public static void main(final String[] args) {
        final Object _mainBinding = PiiScrubber.mainVar.isBound() ? PiiScrubber.mainVar.get() : null;
        if (null == _mainBinding) {
            throw new UnsupportedOperationException("com.evrinix.useful.logback.pii-scrubber/-main not defined");
        }
        ((IFn) _mainBinding).applyTo(RT.seq(args));
    }
    

}
